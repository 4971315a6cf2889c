/*
 * Rebuilds a zav from a parcel written in a field-numbered format. It first reads the object's end
 * position, then reads field headers until that position, storing fields 1 to 5 and skipping
 * unknown ones. Finally it checks that reading stopped exactly at the end.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;

public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        int i = 0;
        IBinder iBinder = null;
        // Fields absent from the parcel keep these defaults: 0, null and false.
        ConnectionResult connectionResult = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        // 필드 번호별로 값을 읽고, 모르는 필드는 건너뛴다.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
                case 1:
                    i = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    iBinder = ParcelReader.readBinder(parcel, header);
                    break;
                case 3:
                    connectionResult = (ConnectionResult) ParcelReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    break;
                case 4:
                    firstFlag = ParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    secondFlag = ParcelReader.readBoolean(parcel, header);
                    break;
            }
        }
        // Fails if reading overran or stopped short of the end found in the object header.
        ParcelReader.ensureAtEnd(parcel, end);
        // The argument order matches field numbers 1 through 5.
        return new zav(i, iBinder, connectionResult, firstFlag, secondFlag);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed array counterpart that Parcelable.Creator requires for parceled arrays.
        return new zav[size];
    }
}
