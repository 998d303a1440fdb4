/*
 * Ends a pull-to-refresh on a plain list view after a fixed half-second wait: the background
 * thread only sleeps, and onPostExecute, which runs on the UI thread, marks the refresh as
 * complete.
 */
package cn.talletec.attendance.time;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class GetDataTaskNew extends AsyncTask<Void, Void, String> {

    private PullToRefreshListView pullListView;

    public GetDataTaskNew(PullToRefreshListView pullListView){
        this.pullListView=pullListView;
    }
    @Override
    protected String doInBackground(Void... params) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // ignore
        }
        return "Added after refresh...I add";
    }

    @Override
    protected void onPostExecute(String result) {
        pullListView.onRefreshComplete();
        super.onPostExecute(result);
    }
}
