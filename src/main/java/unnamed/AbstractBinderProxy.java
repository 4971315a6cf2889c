package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 원격 Binder 를 감싸 직렬화된 Parcel 거래를 처리하는 프록시 기반 클래스.
 */
public abstract class AbstractBinderProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public AbstractBinderProxy(IBinder remote, String descriptor) {
        this.binder = remote;
        this.descriptor = descriptor;
    }

    /**
     * Every request begins with the interface token, so the remote side can check the descriptor
     * before it reads any arguments. The caller owns the returned Parcel until it passes it to one
     * of the transact methods, which recycle it.
     */
    public final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * 인터페이스를 구현한 원격 바인더 객체를 반환한다.
     */
    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * 원격 바인더 객체로 Parcel 요청을 전달하고 응답(Parcel)을 수신한다.
     * 거래 코드는 reqCode 이다.
     */
    public final Parcel transactForReply(int reqCode, Parcel request) throws android.os.RemoteException {
        // On success the reply is returned unrecycled, so the caller must recycle it. The request
        // is recycled on every path.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(reqCode, request, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }

    /**
     * 원격 바인더 객체로 Parcel 요청을 전달하고 응답을 무시하며 예외만 처리한다.
     */
    public final void transact(int reqCode, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(reqCode, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * 응답이 필요 없는 비동기 요청을 전송한다.
     * 거래 코드는 reqCode 이다.
     */
    public final void transactOneway(int reqCode, Parcel request) {
        try {
            try {
                // A oneway call takes no reply parcel and returns without waiting for the remote
                // side.
                binder.transact(reqCode, request, null, android.os.IBinder.FLAG_ONEWAY);
            } finally {
                request.recycle();
            }
        } catch (RemoteException e) {
            // 검사 예외를 선언 없이 그대로 다시 던진다.
            throw sneakyThrow(e);
        }
    }

    /**
     * Generics are erased here, so the checked exception leaves unchanged and undeclared. The
     * return type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
