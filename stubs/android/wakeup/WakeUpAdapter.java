// Stand-in for the OpenInstall SDK's wake-up callback (not served by the registries), written for this project.
package wakeup;

import com.fm.openinstall.model.AppData;

public abstract class WakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}
