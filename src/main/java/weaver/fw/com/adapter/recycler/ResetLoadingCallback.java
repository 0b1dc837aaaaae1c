/*
 * Clears the adapter's isLoadingUpdateData flag after a department refresh completes, so
 * updateDataFromServer can start another.
 */
package weaver.fw.com.adapter.recycler;

import com.ecology.view.task.Callback;

class ResetLoadingCallback implements Callback<Boolean> {
    final AddressAdapter adapter;
    @Override
    public void onCallback(Boolean result) {
        adapter.isLoadingUpdateData = false;
    }
    ResetLoadingCallback(AddressAdapter adapter) {
        this.adapter = adapter;
    }
}
