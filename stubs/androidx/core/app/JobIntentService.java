/*
 * Stand-in for AndroidX's JobIntentService. enqueueWork checks, as JobScheduler does, that the
 * manifest declares the service with the BIND_JOB_SERVICE permission, then creates the service
 * and runs onHandleWork with the work on a background thread, as the real one does; the service
 * is destroyed on the main thread afterwards.
 */
package androidx.core.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public abstract class JobIntentService extends Service {

    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        final JobIntentService service;
        try {
            String permission = context.getPackageManager()
                    .getServiceInfo(new ComponentName(context, cls), 0).permission;
            if (!"android.permission.BIND_JOB_SERVICE".equals(permission))
                throw new IllegalArgumentException("Scheduled service " + cls.getName()
                        + " does not require android.permission.BIND_JOB_SERVICE permission");
            service = (JobIntentService) cls.getDeclaredConstructor().newInstance();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("No such service " + cls.getName(), e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                service.onHandleWork(work);
                new Handler(Looper.getMainLooper()).post(service::onDestroy);
            }
        }).start();
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
