// Stand-in for the Agora RTC SDK's IRtcEngineEventHandler (io.agora.rtc): the engine's event handler. The
// engine stand-in (RtcEngine) reaches no media service, so it reports no events; the app overrides none.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
}
