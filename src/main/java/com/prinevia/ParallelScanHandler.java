/*
 * Scans a JSON array of apps in parallel pages and returns every page's results in one JSON array.
 * execute reads the scan type, job id, apps, page size and thread count from positional arguments.
 * It submits one FilterScanTask per page to a fixed pool created for this call and gathers the
 * lists those tasks return.
 */
package com.prinevia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// splits the apps into pages and runs the malware filter scan on them in parallel
public class ParallelScanHandler
implements JsonCommand {
    public final MalwareReporter helper;


    public ParallelScanHandler(MalwareReporter helper) {
        this.helper = helper;
    }

    @Override
    public Object execute(JSONArray args) throws InterruptedException, ExecutionException, JSONException {
        String scanType = helper.optString(args, 0);
        String jobId = helper.optString(args, 1);
        JSONArray apps = args.optJSONArray(2);
        int jobListSize = args.optInt(3, 0);
        int allowedMaxThreads = args.optInt(4, 0);   // get the maximum threads to run

        // apps must be present: when argument 2 is not an array, apps is null and this line throws
        // NullPointerException.
        String scanMessage = "zmalware_filter_scan:  " + apps.length();
        // Executors.newFixedThreadPool throws IllegalArgumentException when allowedMaxThreads is 0
        // or less, which includes the default when argument 4 is missing.
        ExecutorService parallelScanHandlerPool = Executors.newFixedThreadPool(allowedMaxThreads);
        try {
            ArrayList<List> pageList = new ArrayList<List>();
            List<JSONObject> jobList = new ArrayList<JSONObject>();

            for (int index = 0; index < apps.length(); index++) {
                jobList.add(apps.getJSONObject(index));
                // A page closes once it reaches jobListSize; e.g. 5 apps with size 2 give pages of
                // 2, 2 and 1, the last added below. A size of 0 or less closes a page after every
                // app.
                if (jobList.size() >= jobListSize) {
                    pageList.add(jobList);
                    jobList = new ArrayList<JSONObject>();
                }
            }
            if (!jobList.isEmpty()) {
                pageList.add(jobList);
            }

            ArrayList<Future<List<JSONObject>>> futures = new ArrayList<>();
            for (List<JSONObject> elems : pageList) {
                futures.add(parallelScanHandlerPool.submit(new FilterScanTask(helper, elems, scanType, jobId)));
            }

            JSONArray resultsJasonArray = new JSONArray();

            // Futures are read in submission order, so results keep page order; get blocks on each
            // page and rethrows a task failure as ExecutionException.
            for (Future<List<JSONObject>> filterScanFuture : futures) {
                List<JSONObject> filterScanFutureResult = filterScanFuture.get();
                for (JSONObject result : filterScanFutureResult ) {
                    resultsJasonArray.put( result );
                }
            }

            return resultsJasonArray;
        } finally {
            // shutdownNow runs on both success and failure, interrupting tasks still running when
            // a get call threw.
            parallelScanHandlerPool.shutdownNow();
        }
    }
}
