package bkm.cforcat.volumepanel.services;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin behind the lock tile: once the user activates it in system settings
 * (res/xml/cforcat_device_admin.xml asks for force-lock), the service may call lockNow.
 */
public class CFORCAT_AdminReceiver extends DeviceAdminReceiver {
}
