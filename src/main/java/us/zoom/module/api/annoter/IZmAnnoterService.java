/*
 * Module service contract that forwards one permission result with its request code.
 */
package us.zoom.module.api.annoter;

import us.zoom.proguard.IModuleService;

public interface IZmAnnoterService extends IModuleService {

    void handleRequestPermission(int requestCode, String permission, int grantResult);
}
