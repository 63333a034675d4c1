package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in account, handed between screens in the "AcctMngr" extra. userId is the account
 * id and ledgerId the credential (the password in the request encoding); every request sends
 * them in that order.
 */
public class AccountInfo implements Parcelable {

    public String userId = "";
    public String ledgerId = "";
    public String raw = "";
    public String name = "";
    public String number = "";
    public String alias = "";
    public String balance = "";
    public String currency = "";
    public String extra = "";
    public String subscriptionStatus = "";
    public String phone = "";
    public String rawLine = "";
    public String lookupResult = "";
    public String lookupCurrency = "";
    public String scanData = "";
    public String toNumber = "";
    public String toName = "";
    public String toId = "";
    public String toReference = "";

    /**
     * Reads the array written by writeToParcel, so each index here must match that field's
     * position there.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            AccountInfo info = new AccountInfo();
            // Expects all 19 entries in writeToParcel's order; a shorter array throws
            // ArrayIndexOutOfBoundsException at the first missing index.
            String[] values = in.createStringArray();
            info.userId = values[0];
            info.ledgerId = values[1];
            info.raw = values[2];
            info.name = values[3];
            info.number = values[4];
            info.alias = values[5];
            info.balance = values[6];
            info.currency = values[7];
            info.extra = values[8];
            info.subscriptionStatus = values[9];
            info.phone = values[10];
            info.rawLine = values[11];
            info.lookupResult = values[12];
            info.lookupCurrency = values[13];
            info.scanData = values[14];
            info.toNumber = values[15];
            info.toName = values[16];
            info.toId = values[17];
            info.toReference = values[18];
            return info;
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 19 fields as one string array, so any field added, removed or moved must get
        // the same index in createFromParcel.
        dest.writeStringArray(new String[]{
                userId, ledgerId, raw, name, number, alias, balance, currency, extra,
                subscriptionStatus, phone, rawLine, lookupResult, lookupCurrency, scanData, toNumber,
                toName, toId, toReference});
    }
}
