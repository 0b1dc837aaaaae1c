/*
 * Completion callback that ignores the Boolean result of a background task such as
 * DepartmentSaveCallable.
 */
package weaver.fw.com;

import com.ecology.view.task.Callback;

class NoOpBooleanCallback implements Callback<Boolean> {
    final OrganizationActivity activity;

    NoOpBooleanCallback(OrganizationActivity organizationActivity) {
        this.activity = organizationActivity;
    }

    @Override
    public void onCallback(Boolean b) {
    }
}
