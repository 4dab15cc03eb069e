/*
 * Turns a string into a QR code or Code 128 barcode bitmap with ZXing, and returns null instead of
 * throwing when encoding fails. Both functions follow the same steps: encode the string into a bit
 * matrix of the requested pixel size, then convert that matrix into a Bitmap.
 */
package cn.lorleto.core.manager.helper

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

object QrCodeHelper {

    fun createQrBitmap(str: String, widthPix: Int, heightPix: Int): Bitmap? {
        var bitmap: Bitmap? = null
        val writer = MultiFormatWriter()
        try {
            // Content or sizes that cannot be encoded raise WriterException or
            // IllegalArgumentException, which are caught below, so the caller gets null.
            val matrix = writer.encode(str, BarcodeFormat.QR_CODE, widthPix, heightPix)
            val encoder = BarcodeEncoder()
            bitmap = encoder.createBitmap(matrix!!)
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return bitmap
    }

    fun createBarcodeBitmap(str: String, widthPix: Int, heightPix: Int): Bitmap? {
        var bitmap: Bitmap? = null
        val writer = MultiFormatWriter()
        try {
            // Content that Code 128 cannot hold makes encode throw, and the function then returns
            // null.
            val matrix = writer.encode(str, BarcodeFormat.CODE_128, widthPix, heightPix)
            val encoder = BarcodeEncoder()
            bitmap = encoder.createBitmap(matrix!!)
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return bitmap
    }
}
