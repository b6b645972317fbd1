/*
 * Emulates an NFC card through Android host card emulation. A SELECT command for the app's AID
 * gets the current ticket's data bytes followed by status 9000, and any other command gets
 * STATUS_ERROR. The ticket comes from a static provider that the app sets through setCurrentTicket
 * before a reader taps. If no provider or product is present, the reply is just 9000 with no data.
 */
package net.valdeza.turunjoukkoliikenne.services;

import android.annotation.TargetApi;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

import api.product.Product;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.payiq.tickets.R;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class TicketNfcCardService extends HostApduService {

    private static final byte[] STATUS_OK = FormatUtils.fromHex("9000");

    static {
        FormatUtils.fromHex("6F00");
    }

    private static final byte[] STATUS_ERROR = FormatUtils.fromHex("0000");

    /**
     * Static, so it is shared by every service instance and stays set across reader sessions until
     * replaced.
     */
    private static TicketProvider currentTicket = null;

    public static void setCurrentTicket(TicketProvider ticket) {
        currentTicket = ticket;
    }

    @Override
    public byte[] processCommandApdu(byte[] cmd, Bundle extras) {

        String aid = getString(R.string.nfc_aid);
        // Builds header 00 A4 04 00, then Lc as two hex digits of half the AID's hex length, then
        // the AID. A 14-character AID gives Lc 07. No Le byte is added, so a SELECT that carries a
        // trailing Le does not match.
        byte[] SELECT_APDU = FormatUtils.fromHex(
                new StringBuilder()
                        .append("00A404") //SELECT HEADER
                        .append("00") //P2
                        .append(String.format("%02X", aid.length() / 2)) //Lc - Length of AID
                        .append(aid) //AID
                        .toString()
        );

        FormatUtils.toHex(cmd);

        //Verify that application ID matches
        if (Arrays.equals(SELECT_APDU, cmd)) {

            // Stays empty when there is no provider or product, so the reply is only the two
            // status bytes.
            String ticketId="";

            if (currentTicket != null) {
                Product product = currentTicket.getTicket();

                if (product != null) {

                    // Only products of this one type may be sent over this channel; any other type
                    // is refused outright.
                    if (!product.getType().equals("hce_kitkat_nfc-a_iso-dep")) {
                        return STATUS_ERROR;
                    }

                    ticketId = product.getData();

                }
            }

            // getBytes() uses the platform default charset.
            byte[] data = ticketId.getBytes();
            Log.i("PayiQApdu", "Send PayiQ ticket: " + ticketId);

            return concatArrays(data, STATUS_OK); //Message and status code

        } else {

            return STATUS_ERROR; //We have some error
        }
    }

    // Joins the given arrays into one, in order
    private static byte[] concatArrays(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        // copyOf pads with zeros up to totalLength; the rest arrays then overwrite that padding.
        // For 3 data bytes plus 2 status bytes the result is 5 bytes, with the status at offsets 3
        // and 4.
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Nothing is reset here, so the current ticket survives a deactivation.
     */
    @Override
    public void onDeactivated(int reason) {
    }
}
