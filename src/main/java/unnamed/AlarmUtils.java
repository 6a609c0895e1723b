/*
 * Keeps alarms for work items in step with a stored mapping from each work id to an alarm id.
 * removeWorkAlarm and rescheduleAlarm read that mapping from the store returned by wDb.G(). They
 * then call cancelAlarm and setAlarm, which talk to AlarmManager. cancelAlarm and setAlarm build
 * their PendingIntent the same way, with the alarm id as request code and the intent from
 * a.c(context, workSpecId), so an alarm set by one can be found by the other.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.work.impl.WorkDatabase;

public abstract class AlarmUtils {
    private static final String TAG = WorkLogger.createTag("Alarms");

    /**
     * Cancels before deleting the stored entry, because cancelling needs the entry's alarm id;
     * with no entry nothing happens.
     */
    public static void removeWorkAlarm(Context context, WorkDatabase wDb, WorkId workSpecId) {
        ScheduleStore store = wDb.G();
        ScheduleEntry spec = store.getScheduleById(workSpecId);
        if (spec != null) {
            cancelAlarm(context, workSpecId, spec.alarmId);
            WorkLogger.get().log(TAG, "Removing SystemIdInfo for workSpecId (" + workSpecId + ")");
            store.deleteSchedule(workSpecId);
        }
    }

    public static void cancelAlarm(Context context, WorkId workSpecId, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId,
                androidx.work.impl.background.systemalarm.a.c(context, workSpecId), 603979776);
        if (pendingIntent != null && alarmManager != null) {
            WorkLogger.get().log(TAG, "Cancelling existing alarm with (workSpecId, systemId) (" + workSpecId + ", " + alarmId + ")");
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * An existing alarm id is reused after cancelling the old alarm. Otherwise a fresh id is saved
     * before the alarm is set.
     */
    public static void rescheduleAlarm(Context context, WorkDatabase wDb, WorkId workSpecId, long triggerAt) {
        int newAlarmId;
        ScheduleStore store = wDb.G();
        ScheduleEntry spec = store.getScheduleById(workSpecId);
        if (spec != null) {
            cancelAlarm(context, workSpecId, spec.alarmId);
            setAlarm(context, workSpecId, spec.alarmId, triggerAt);
        } else {
            AlarmIdGenerator iDGenerator = new AlarmIdGenerator(wDb);
            newAlarmId = iDGenerator.nextId();
            store.saveSchedule(ScheduleEntries.create(workSpecId, newAlarmId));
            setAlarm(context, workSpecId, newAlarmId, triggerAt);
        }
    }

    /**
     * Without an AlarmManager this silently sets nothing.
     */
    public static void setAlarm(Context context, WorkId workSpecId, int systemId, long triggerAt) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent pendingIntent = PendingIntent.getService(context, systemId,
                androidx.work.impl.background.systemalarm.a.c(context, workSpecId), 201326592);
        if (alarmManager != null) {
            AlarmHelper.setExact(alarmManager, 0, triggerAt, pendingIntent);
        }
    }

    public abstract static class AlarmHelper {
        public static void setExact(AlarmManager alarmManager, int type, long triggerAt, PendingIntent pendingTask) {
            alarmManager.setExact(type, triggerAt, pendingTask);
        }
    }
}
