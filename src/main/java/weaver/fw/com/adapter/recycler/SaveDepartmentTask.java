/*
 * Refreshes one department's children for AddressAdapter. It builds the same endpoint URL the
 * adapter uses for its mode, fetches the JSON and passes it to HrmUtil.saveDateToDabaBase with the
 * corporation id. It runs as the task of updateDataFromServer, whose callbacks reset the adapter's
 * loading flag.
 */
package weaver.fw.com.adapter.recycler;

import com.zalmevel.platform.OkHttp.OkHttpHelper;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.util.HrmUtil;

class SaveDepartmentTask implements Callable<Boolean> {
    final AddressAdapter adapter;
    final String nodeId;

    SaveDepartmentTask(AddressAdapter adapter, String nodeId) {
        this.adapter = adapter;
        this.nodeId = nodeId;
    }

    @Override
    public Boolean call() {
        try {
            // Group endpoint for common-use lists, then plain department children for organization
            // browsing, otherwise department children with fetch_mine=1.
            String url = (new StringBuilder()).append(adapter.server).append("/api/department/client/child?corpid=").append(adapter.corpid).append("&deptid=").append(nodeId).toString();
            if (adapter.isCommonUse)
                url = (new StringBuilder()).append(adapter.server).append("/api/group/client/get?corpid=").append(adapter.corpid).append("&groupid=").append(nodeId).toString();
            else
            if (!adapter.isOrganization)
                url = (new StringBuilder()).append(adapter.server).append("/api/department/client/child?fetch_mine=1&corpid=").append(adapter.corpid).append("&deptid=").append(nodeId).toString();
            JSONObject jsonObject = OkHttpHelper.getInstance(adapter.context).getAndGetJsonWithSingleHttpClient(url);
            HrmUtil.saveDateToDabaBase(nodeId, adapter.corpid, jsonObject, !adapter.isOrganization);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Returns true even after a caught failure, so the success callback runs either way.
        return Boolean.valueOf(true);
    }
}
