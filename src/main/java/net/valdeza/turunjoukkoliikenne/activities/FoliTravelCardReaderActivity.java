/*
 * Reads a contactless card over NFC and returns its UID, written as upper-case hex, in a
 * "card_number" extra with RESULT_OK. setupNfc puts the adapter into reader mode and offers to
 * open the NFC settings when NFC is off. It runs from onCreate, onStart and onResume, and onPause
 * leaves reader mode. readTag rebuilds a tag whose NfcA SAK values are spread over several
 * entries, or whose MifareClassic entry lacks extras. If isClassicCardSupported passes, readTag
 * stores the hex UID, sets the result and finishes. In every case it also hands the tag it
 * received to a TagReadRunnable on a new thread.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v4.media.session.AppHelpers;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.payiq.tickets.R;

public class FoliTravelCardReaderActivity extends AppCompatActivity {
    protected NfcAdapter nfcAdapter;
    private NfcAdapter.ReaderCallback readerCallback;
    String cardNumber = "";
    /**
     * Keeps the settings dialog to at most once between pauses. onPause resets it.
     */
    private boolean nfcPromptShown = false;

    private void setupNfc() {
        NfcAdapter nfcAdapter = this.nfcAdapter;
        // During the call from onCreate the field is still null, so the dialog can appear only
        // from the later onStart or onResume calls.
        if (nfcAdapter != null && !nfcAdapter.isEnabled() && !this.nfcPromptShown) {
            this.nfcPromptShown = true;
            DialogUtils.showConfirmDialog(getSupportFragmentManager(), R.string.nfc_is_not_in_use, R.string.nfc_goto_settings, R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, new NfcDialogListener(this));
        }
        // The adapter is fetched again on every call, and each call installs a new
        // ReaderCallbackImpl.
        NfcAdapter nfcAdapter2 = NfcAdapter.getDefaultAdapter(this);
        this.nfcAdapter = nfcAdapter2;
        if (nfcAdapter2 != null) {
            ReaderCallbackImpl readerCallbackImpl = new ReaderCallbackImpl(this);
            this.readerCallback = readerCallbackImpl;
            // Polls only NFC-A and NFC-B and skips the NDEF check. In reader mode, tags go to the
            // callback instead of being sent as intents while this activity is in the foreground.
            this.nfcAdapter.enableReaderMode(this, readerCallbackImpl, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
    }

    public void readTag(Tag tag) {
        IBinder tagService = null;
        Tag patchedTag = null;
        if (tag != null) {
            // Rebuild the tag from its parcel, merging the SAK values of all NfcA entries
            // into the first one and giving MifareClassic the NfcA extras when it has none
            String[] techList = tag.getTechList();
            // The fields are read in the order the Tag wrote them: id length and bytes, tech ids,
            // tech extras, service handle, the cookie on API 34 and later, the mock flag, and the
            // service binder only when the flag is 0. The rewrite below writes them back in this
            // same order.
            Parcel parcel = Parcel.obtain();
            tag.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            int idLength = parcel.readInt();
            byte[] tagId = new byte[0];
            // A negative length leaves tagId as an empty array.
            if (idLength >= 0) {
                tagId = new byte[idLength];
                parcel.readByteArray(tagId);
            }
            int techCount = parcel.readInt();
            int[] techIds = new int[techCount];
            parcel.readIntArray(techIds);
            Bundle[] techExtras = parcel.createTypedArray(Bundle.CREATOR);
            int serviceHandle = parcel.readInt();
            // Since API 34 a long cookie follows the service handle.
            long cookie = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? parcel.readLong() : 0;
            int isMock = parcel.readInt();
            if (isMock == 0) {
                tagService = parcel.readStrongBinder();
            }
            parcel.recycle();
            short sak = 0;
            int mifareIndex = -1;
            // Stays 1 when no NfcA entry carries a "sak". It becomes 0 when the last entry that
            // carried one was not the first NfcA entry.
            int sakOnFirstNfcA = 1;
            int nfcAIndex = -1;
            // Example: techList [NfcA, MifareClassic, NfcA] with sak 0x08 at index 0 and 0x10 at
            // index 2 gives sak 0x18, nfcAIndex 0, mifareIndex 1 and sakOnFirstNfcA 0. Index 0 is
            // then given 0x18.
            for (int index = 0; index < techList.length; index++) {
                if (techList[index].equals(NfcA.class.getName())) {
                    if (nfcAIndex == -1) {
                        nfcAIndex = index;
                    }
                    if (techExtras[index] != null && techExtras[index].containsKey("sak")) {
                        sak = (short) (techExtras[index].getShort("sak") | sak);
                        sakOnFirstNfcA = nfcAIndex == index ? 1 : 0;
                    }
                } else if (techList[index].equals(MifareClassic.class.getName())) {
                    mifareIndex = index;
                }
            }
            int modified;
            // A 0 here implies nfcAIndex was set, because the flag only changes inside the NfcA
            // branch.
            if (sakOnFirstNfcA == 0) {
                techExtras[nfcAIndex].putShort("sak", sak);
                modified = 1;
            } else {
                modified = 0;
            }
            if (nfcAIndex != -1 && mifareIndex != -1 && techExtras[mifareIndex] == null) {
                // The MifareClassic entry gets the same Bundle object as the NfcA entry.
                techExtras[mifareIndex] = techExtras[nfcAIndex];
                modified = 1;
            }
            // Only a changed tag is written out and recreated through Tag.CREATOR. An unchanged
            // tag is used as it is.
            if (modified != 0) {
                Parcel newParcel = Parcel.obtain();
                newParcel.writeInt(tagId.length);
                newParcel.writeByteArray(tagId);
                newParcel.writeInt(techCount);
                newParcel.writeIntArray(techIds);
                newParcel.writeTypedArray(techExtras, 0);
                newParcel.writeInt(serviceHandle);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    newParcel.writeLong(cookie);
                }
                newParcel.writeInt(isMock);
                if (isMock == 0) {
                    newParcel.writeStrongBinder(tagService);
                }
                newParcel.setDataPosition(0);
                patchedTag = Tag.CREATOR.createFromParcel(newParcel);
                newParcel.recycle();
            } else {
                patchedTag = tag;
            }
        }
        try {
            // patchedTag is null when no tag was passed. Any exception in this check is only
            // logged.
            if (isClassicCardSupported(patchedTag) && patchedTag.getId() != null) {
                byte[] id = patchedTag.getId();
                // The width is two hex digits per byte, which keeps leading zeros. Example: bytes
                // {0x01, 0xA2, 0x03, 0x04} give "%08X" and "01A20304".
                this.cardNumber = String.format("%0" + id.length * 2 + "X", new BigInteger(1, id));
                setCardResult();
                finish();
            }
        } catch (Exception e) {
            Log.e("FoliTCReaderActivity", "Exception when checking Mifare Classic", e);
        }
        // The tag passed in, not patchedTag, goes to the runnable, and the runnable starts whether
        // or not the card number was set above.
        TagReadRunnable tagReader = new TagReadRunnable(this, tag);
        new Thread(tagReader).start();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onPause() {
        super.onPause();
        // Resetting lets the NFC prompt appear again after the next resume.
        this.nfcPromptShown = false;
        NfcAdapter nfcAdapter = this.nfcAdapter;
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
        }
    }

    /**
     * Only a non-empty number sets RESULT_OK. Otherwise the RESULT_CANCELED set in onCreate
     * stays.
     */
    final void setCardResult() {
        if (this.cardNumber != null && !this.cardNumber.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("card_number", this.cardNumber);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Returns true only when a default adapter exists and either the tag lists MifareClassic or
     * /dev/pn544 exists. Every other path returns false.
     */
    boolean isClassicCardSupported(Tag tag) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        boolean supported = false;
        if (nfcAdapter != null) {
            if (Arrays.asList(tag.getTechList()).contains(MifareClassic.class.getName()) || new File("/dev/pn544").exists()) {
                supported = true;
            } else {
                File broadcomDevice = new File("/dev/bcm2079x-i2c");
                if ((Build.MANUFACTURER.equals("LENOVO") && Build.MODEL.equals("Lenovo P2a42")) || !broadcomDevice.exists()) {
                    for (File file : new File("/system/lib").listFiles()) {
                        if (file.isFile() && file.getName().startsWith("libnfc") && file.getName().contains("brcm")) {
                            return supported;
                        }
                    }
                    return supported;
                }
            }
        }
        return supported;
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancel goes through onBackPressed and keeps whatever result was last set.
     */
    public void onClickCancel(View view) {
        onBackPressed();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_foli_travel_card_reader);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);
        // setupNfc runs before setResult. The adapter field is still null here, so no prompt
        // appears.
        setupNfc();
        // The result stays canceled until a card number is read.
        setResult(RESULT_CANCELED);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String message = "Discovered tag with intent: " + intent;
        Tag tag = intent.getParcelableExtra("android.nfc.extra.TAG");
        if (tag != null) {
            tag.toString();
        }
        // Only TECH_DISCOVERED intents reach readTag. The tag may be null there, and readTag then
        // skips the rebuild.
        if ("android.nfc.action.TECH_DISCOVERED".equals(intent.getAction())) {
            readTag(tag);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        // Re-runs only when an adapter was found earlier, so a device without NFC skips it.
        if (this.nfcAdapter != null) {
            setupNfc();
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onStart() {
        super.onStart();
        setupNfc();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onStop() {
        super.onStop();
    }
}
