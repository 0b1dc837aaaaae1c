/*
 * Clears the adapter's isLoadingUpdateData flag when a department refresh fails, so
 * updateDataFromServer can start again.
 */
package weaver.fw.com.adapter.recycler;

import com.ecology.view.task.Callback;

class ResetLoadingErrorCallback implements Callback<Exception> {
    final AddressAdapter adapter;
    @Override
    public void onCallback(Exception e) {
        adapter.isLoadingUpdateData = false;
    }
    ResetLoadingErrorCallback(AddressAdapter adapter) {
        this.adapter = adapter;
    }
}
