/*
 * Ends a pull-to-refresh on a swipe list view after a fixed half-second wait: the background
 * thread only sleeps, and onPostExecute, which runs on the UI thread, tells the list that the
 * refresh is complete.
 */
package cn.talletec.attendance.time;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

public class GetDataTask extends AsyncTask<Void, Void, String> {
    private PullToRefreshSwipeListView pullSwipeListView;
    public GetDataTask(PullToRefreshSwipeListView pullSwipeListView){
        this.pullSwipeListView=pullSwipeListView;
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
        pullSwipeListView.onRefreshComplete();
        super.onPostExecute(result);
    }
}
