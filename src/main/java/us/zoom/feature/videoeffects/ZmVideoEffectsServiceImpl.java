/*
 * Module entry for video effects: it reports its name from the ZmModules enum, returns no module
 * object for any mainboard type, and only logs the messages it receives.
 */
package us.zoom.feature.videoeffects;

import us.zoom.core.helper.ZMLog;
import us.zoom.core.interfaces.IModule;
import us.zoom.core.model.ZmMainboardType;
import us.zoom.module.ZmModules;
import us.zoom.module.api.videoeffects.IZmVideoEffectsService;
import us.zoom.proguard.ModuleMessage;

public class ZmVideoEffectsServiceImpl implements IZmVideoEffectsService {

    private static final String TAG = "ZmVideoEffectsServiceImpl";

    @Override
    public IModule createModule(ZmMainboardType type) {
        return null;
    }

    @Override
    public String getModuleName() {
        return ZmModules.MODULE_VIDEOEFFECTS.name();
    }

    @Override
    public <T> void onMessageReceived(ModuleMessage<T> msg) {
        ZMLog.d(TAG, "onMessageReceived() called with: msg = [" + msg + "]");
    }

}
