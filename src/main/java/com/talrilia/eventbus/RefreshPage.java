package com.talrilia.eventbus;

/**
 * Event posted on EventBus after the chat font size is changed, so open pages redraw with the new size.
 */
public class RefreshPage {
}
