/*
 * Defines a Binder interface whose two calls each take a wrapped object plus either two ints or a
 * SignInButtonConfig, and return a wrapped object. Callers get an implementation through Stub.a.
 * It returns the local object when one is registered under the descriptor, and a Proxy otherwise.
 * Proxy writes the arguments in a fixed order and sends them under transaction code 1 or 2. The
 * Stub dispatcher reads them back in that same order and calls the matching abstract method.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.stable.zza;
import com.google.android.gms.internal.stable.zzb;
import com.google.android.gms.internal.stable.zzc;

public interface ISignInButtonCreator extends IInterface {

    public abstract static class Stub extends zzb implements ISignInButtonCreator {
        public Stub() {
            // This descriptor string is repeated verbatim in Stub.a and in Proxy, and all three
            // must stay identical.
            super("com.google.android.gms.common.internal.ISignInButtonCreator");
        }

        /**
         * A null binder yields null. A local ISignInButtonCreator is used directly without
         * marshalling. Any other binder is wrapped in a new Proxy.
         */
        public static ISignInButtonCreator a(IBinder iBinder) {
            IInterface iInterface;
            if (iBinder == null) {
                return null;
            }
            iInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.ISignInButtonCreator");
            return iInterface instanceof ISignInButtonCreator ? (ISignInButtonCreator) iInterface : new Proxy(iBinder);
        }

        // Dispatches incoming transactions by code: 1 = size/color variant, 2 = config variant.
        @Override
        protected boolean a(int i, Parcel parcel, Parcel parcel2, int i2) {
            IObjectWrapper wrapper;
            switch (i) {
                case 1:
                    // Arguments are read in the order Proxy writes them: the wrapper's binder,
                    // then the first int, then the second int. Reordering either side mismatches
                    // the values.
                    wrapper = a(IObjectWrapper.Stub.a(parcel.readStrongBinder()), parcel.readInt(), parcel.readInt());
                    // The no-exception header must precede the result so the calling side can
                    // check for a remote exception before reading the payload.
                    parcel2.writeNoException();
                    zzc.a(parcel2, wrapper);
                    return true;
                case 2:
                    wrapper = a(IObjectWrapper.Stub.a(parcel.readStrongBinder()), zzc.a(parcel, SignInButtonConfig.CREATOR));
                    parcel2.writeNoException();
                    zzc.a(parcel2, wrapper);
                    return true;
                // Unknown codes return false and leave the transaction unhandled here.
                default:
                    return false;
            }
        }

        public static class Proxy extends zza implements ISignInButtonCreator {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.common.internal.ISignInButtonCreator");
            }

            @Override
            public IObjectWrapper a(IObjectWrapper iObjectWrapper, int i, int i2) {
                Parcel request = s();
                zzc.a(request, iObjectWrapper);
                request.writeInt(i);
                request.writeInt(i2);
                // Code 1 must match case 1 in the dispatcher.
                Parcel reply = a(1, request);
                IObjectWrapper result = IObjectWrapper.Stub.a(reply.readStrongBinder());
                // The reply is recycled only after its binder has been read.
                reply.recycle();
                return result;
            }

            @Override
            public IObjectWrapper a(IObjectWrapper iObjectWrapper, SignInButtonConfig signInButtonConfig) {
                Parcel request = s();
                zzc.a(request, iObjectWrapper);
                zzc.a(request, signInButtonConfig);
                // Code 2 must match case 2 in the dispatcher, which reads the config after the
                // wrapper.
                Parcel reply = a(2, request);
                IObjectWrapper result = IObjectWrapper.Stub.a(reply.readStrongBinder());
                reply.recycle();
                return result;
            }
        }
    }

    /**
     * The int-pair variant travels as transaction 1, and the config variant below travels as
     * transaction 2.
     */
    IObjectWrapper a(IObjectWrapper iObjectWrapper, int i, int i2);

    IObjectWrapper a(IObjectWrapper iObjectWrapper, SignInButtonConfig signInButtonConfig);
}
