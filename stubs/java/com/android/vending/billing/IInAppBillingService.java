/*
 * Stand-in for the Play In-app Billing v3 service interface (IInAppBillingService.aidl, not in the
 * first commit; Play billing is not rebuilt): what the main screen holds after binding the billing
 * service. It calls none of the service's methods, so none are declared.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // AIDL's generated Stub returns a Proxy here; this returns a wrapper offering only
            // asBinder.
            return () -> binder;
        }
    }
}
