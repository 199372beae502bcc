package com.prinevia.zips.apprisk;

import com.prinevia.AppRiskScanTask;
import com.prinevia.shadows.AppRiskServer;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppRiskScratchTest {
    @Test
    public void scratch() throws Exception {
        AppRiskServer server = AppRiskServer.start();
        AppTestSupport.startApp();
        AppRiskListTest.pointAtServer(server);
        AppRiskListTest.install("com.example.flashlight", "Bright Flashlight");
        AppRiskScanTask task = new AppRiskScanTask(RuntimeEnvironment.getApplication(), "com.example.flashlight", Collections.singletonList(new AppRiskListener() {
            public void onError(Exception ex) { System.out.println("DEBUG error " + ex); ex.printStackTrace(System.out); }
            public void onAppRisk(AppRiskInfo r) { System.out.println("DEBUG risk " + r); }
        }));
        System.out.println("DEBUG key " + task.getLookupKey());
        try { System.out.println("DEBUG json " + task.fetchJson(task.getLookupKey())); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { task.call(); } catch (Throwable t) { System.out.println("DEBUG call " + t); }
        System.out.println("DEBUG requests " + server.requests);
    }
}
