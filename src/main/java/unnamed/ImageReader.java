/*
 * Rebuilds PNG images from a compact stream that leaves out the fixed parts of each PNG. open
 * attaches a resource stream, readImage may then be called repeatedly to consume one image record
 * at a time, and close releases the stream. Each record gives the IDAT length, palette entry
 * count, transparency count, width, height, bit depth, IHDR CRC, the palette with its CRC, and the
 * IDAT data with its CRC. readImage writes these into a byte array laid out as a paletted PNG and
 * decodes it with Image.createImage.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 *
 * reads images stored in a compact PNG-derived format
 */
public final class ImageReader {

    public InputStream stream = null;

    public final void open(String path) {
        stream = getClass().getResourceAsStream(path);
    }

    public final void close() {
        try {
            stream.close();
            stream = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Bytes never written stay zero, which supplies the high bytes of width, height and chunk
     * lengths and the IHDR compression, filter and interlace fields.
     */
    public final Image readImage() {

        byte[] fakeImage = null;
        int imageLength = 0;
        try {
            //get image data length
            int chunkLength = stream.read() * 256 + stream.read();

            //get palette length
            int paletteEntries = stream.read();
            int paletteLength = paletteEntries * 3;
            // The 69 fixed bytes are the 8-byte signature, 25 for IHDR and 12 each for the PLTE,
            // IDAT and IEND framing, and a tRNS chunk adds 13; e.g. 300 IDAT bytes, 4 palette
            // entries and one tRNS give 69+300+12+13 = 394.
            imageLength = 9 + 60 + chunkLength + paletteLength;

            //get transparency chunk count
            int transCount = stream.read();
            imageLength += transCount * 13;

            //create fake PNG
            fakeImage = new byte[imageLength];

            //header
            fakeImage[0] = (byte) 0x89;
            fakeImage[1] = (byte) 'P';
            fakeImage[2] = (byte) 'N';
            fakeImage[3] = (byte) 'G';
            fakeImage[4] = (byte) '\r';
            fakeImage[5] = (byte) '\n';
            fakeImage[6] = (byte) '\032';
            fakeImage[7] = (byte) '\n';

            //ihdr
            fakeImage[11] = (byte) '\r';
            fakeImage[12] = (byte) 'I';
            fakeImage[13] = (byte) 'H';
            fakeImage[14] = (byte) 'D';
            fakeImage[15] = (byte) 'R';

            //get width
            fakeImage[18] = (byte) stream.read();
            fakeImage[19] = (byte) stream.read();

            //get height
            fakeImage[22] = (byte) stream.read();
            fakeImage[23] = (byte) stream.read();

            //bit depth
            fakeImage[24] = (byte) stream.read();
            // Color type 3 declares an indexed image, matching the PLTE chunk written below.
            fakeImage[25] = (byte) 3;

            //get ihdr crc
            fakeImage[29] = (byte) stream.read();
            fakeImage[30] = (byte) stream.read();
            fakeImage[31] = (byte) stream.read();
            fakeImage[32] = (byte) stream.read();
            // Index 35 is the low half of the PLTE length field; bytes 33 and 34 stay zero.
            int tmp = 35;

            //chunk length
            fakeImage[tmp++] = (byte) ((paletteLength >> 8) & 0xff);
            fakeImage[tmp++] = (byte) (paletteLength & 0xff);
            //PLTE
            fakeImage[tmp++] = (byte) 'P';
            fakeImage[tmp++] = (byte) 'L';
            fakeImage[tmp++] = (byte) 'T';
            fakeImage[tmp++] = (byte) 'E';
            //get palette and its crc
            for (int i = 0; i < 4 + paletteLength; i++) {
                fakeImage[tmp++] = (byte) stream.read();
            }

            // Only a count of exactly 1 writes a tRNS chunk; its single entry stays zero, so
            // palette index 0 gets alpha 0, and its CRC is a fixed constant.
            if (transCount == 1) {
                //trans chunk length
                tmp += 3;
                fakeImage[tmp++] = (byte) 0x01;
                //tRNS
                fakeImage[tmp++] = (byte) 't';
                fakeImage[tmp++] = (byte) 'R';
                fakeImage[tmp++] = (byte) 'N';
                fakeImage[tmp++] = (byte) 'S';
                //transparent pallette entry
                tmp++;
                //crc
                fakeImage[tmp++] = (byte) 0x40;
                fakeImage[tmp++] = (byte) 0xe6;
                fakeImage[tmp++] = (byte) 0xd8;
                fakeImage[tmp++] = (byte) 0x66;
            }

            // Skips the two high zero bytes of the IDAT length.
            tmp += 2;
            //idat
            fakeImage[tmp++] = (byte) ((chunkLength >> 8) & 0xff);
            fakeImage[tmp++] = (byte) (chunkLength & 0xff);
            fakeImage[tmp++] = (byte) 'I';
            fakeImage[tmp++] = (byte) 'D';
            fakeImage[tmp++] = (byte) 'A';
            fakeImage[tmp++] = (byte) 'T';
            for (int i = 0; i < 4 + chunkLength; i++) {
                fakeImage[tmp++] = (byte) stream.read();
            }
            // Skips the IEND length, which is zero; the IEND CRC below is fixed.
            tmp += 4;
            //IEND
            fakeImage[tmp++] = (byte) 'I';
            fakeImage[tmp++] = (byte) 'E';
            fakeImage[tmp++] = (byte) 'N';
            fakeImage[tmp++] = (byte) 'D';
            fakeImage[tmp++] = (byte) 0xae;
            fakeImage[tmp++] = (byte) 0x42;
            fakeImage[tmp++] = (byte) 0x60;
            fakeImage[tmp] = (byte) 0x82;

        } catch (Exception ex) {
        }

        // Null when reading failed before the buffer was allocated, e.g. with no stream open.
        if (fakeImage == null) {
            return null;
        }
        return Image.createImage(fakeImage, 0, imageLength);
    }
}
