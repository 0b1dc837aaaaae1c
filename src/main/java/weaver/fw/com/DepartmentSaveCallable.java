/*
 * Walks the department tree through the child endpoint and passes each response to
 * HrmUtil.saveDateToDabaBase, keyed by the department id that was queried. It requests the top
 * level first, then every department in that response. If a node list was supplied, it then
 * requests each listed node and every child department of those nodes. When the activity is not in
 * organization mode, each URL adds fetch_mine=1 and the save gets true as its last argument. The
 * task reads the activity's server, corpid and isOrganization fields and runs in the background
 * from OrganizationActivity.updateDataFromServer.
 */
package weaver.fw.com;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;

import io.rong.imlib.model.Node;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.util.HrmUtil;

class DepartmentSaveCallable implements Callable<Boolean> {
    final OrganizationActivity activity;
    /**
     * Raw list whose elements are cast to Node in the second stage; null skips that stage
     * entirely.
     */
    final List result;

    DepartmentSaveCallable(OrganizationActivity organizationActivity, List list) {
        this.activity = organizationActivity;
        this.result = list;
    }

    @Override
    public Boolean call() {
        try {
            // In organization mode the top-level request leaves deptid blank; otherwise
            // fetch_mine=1 is used and deptid is left out.
            String url3 = activity.server + "/api/department/client/child?corpid=" + activity.corpid + "&deptid=";
            if (!activity.isOrganization) {
                url3 = activity.server + "/api/department/client/child?fetch_mine=1&corpid=" + activity.corpid;
            }
            JSONObject json3 = OkHttpHelper.getInstance(activity).getAndGetJsonWithSingleHttpClient(url3);
            // The top-level response is saved under id "0" so it has its own key next to the real
            // department ids.
            HrmUtil.saveDateToDabaBase("0", activity.corpid, json3, !activity.isOrganization);

            JSONArray jsonArray1 = ActivityUtil.getArrDataFromJson(json3, "department");
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject object = jsonArray1.getJSONObject(i);
                String id = ActivityUtil.getDataFromJson(object, "id");
                String url5 = activity.server + "/api/department/client/child?corpid=" + activity.corpid + "&deptid=" + id;
                if (!activity.isOrganization) {
                    url5 = activity.server + "/api/department/client/child?fetch_mine=1&corpid=" + activity.corpid + "&deptid=" + id;
                }
                JSONObject json5 = OkHttpHelper.getInstance(activity).getAndGetJsonWithSingleHttpClient(url5);
                HrmUtil.saveDateToDabaBase(id, activity.corpid, json5, !activity.isOrganization);
            }

            // Each listed node gets its children saved, then each of its child departments is
            // fetched and saved one level deeper. All requests run one after another on this
            // background thread.
            if (result != null) {
                for (Node n : (List<Node>) result) {
                    String url5 = activity.server + "/api/department/client/child?corpid=" + activity.corpid + "&deptid=" + n.id;
                    if (!activity.isOrganization) {
                        url5 = activity.server + "/api/department/client/child?fetch_mine=1&corpid=" + activity.corpid + "&deptid=" + n.id;
                    }
                    JSONObject json5 = OkHttpHelper.getInstance(activity).getAndGetJsonWithSingleHttpClient(url5);
                    HrmUtil.saveDateToDabaBase(n.id, activity.corpid, json5, !activity.isOrganization);

                    JSONArray jsonArray = ActivityUtil.getArrDataFromJson(json5, "department");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id1 = ActivityUtil.getDataFromJson(object, "id");
                        String url6 = activity.server + "/api/department/client/child?corpid=" + activity.corpid + "&deptid=" + id1;
                        if (!activity.isOrganization) {
                            url6 = activity.server + "/api/department/client/child?fetch_mine=1&corpid=" + activity.corpid + "&deptid=" + id1;
                        }
                        JSONObject json6 = OkHttpHelper.getInstance(activity).getAndGetJsonWithSingleHttpClient(url6);
                        HrmUtil.saveDateToDabaBase(id1, activity.corpid, json6, !activity.isOrganization);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining requests and is only printed.
            e.printStackTrace();
        }
        // The result is fixed at true, and the callback registered for it ignores it.
        return true;
    }
}
