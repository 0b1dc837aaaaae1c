/*
 * Failure callback that discards a background task's exception; updateDataFromServer uses it
 * alongside NoOpBooleanCallback.
 */
package weaver.fw.com;

import com.ecology.view.task.Callback;

class NoOpExceptionCallback implements Callback<Exception> {
    final OrganizationActivity activity;

    NoOpExceptionCallback(OrganizationActivity organizationActivity) {
        this.activity = organizationActivity;
    }

    @Override
    public void onCallback(Exception e) {
    }
}
