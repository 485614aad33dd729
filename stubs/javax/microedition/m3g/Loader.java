/*
 * Stand-in for JSR-184: loads a MIDlet resource. A .png gives an Image2D; a .m3g file is read in
 * the JSR-184 file format as far as the game's files use it: uncompressed sections holding the
 * header object and Group objects.
 */
package javax.microedition.m3g;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.Adler32;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

public class Loader {

    private static final byte[] IDENTIFIER =
        {(byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

    public static Object3D[] load(String name) throws IOException {
        InputStream in = MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        if (in == null)
            throw new IOException(name + ": not found");
        try {
            // The kind is chosen by the name's ending here; JSR-184's Loader tells PNG from M3G
            // data by the data's own leading bytes.
            if (name.endsWith(".png"))
                return new Object3D[] {new Image2D(Image2D.RGBA, Image.createImage(in))};
            return readM3G(new DataInputStream(in));
        } finally {
            in.close();
        }
    }

    private static Object3D[] readM3G(DataInputStream in) throws IOException {
        byte[] identifier = new byte[IDENTIFIER.length];
        in.readFully(identifier);
        if (!java.util.Arrays.equals(identifier, IDENTIFIER))
            throw new IOException("not a JSR-184 file");
        Vector objects = new Vector();
        Vector referenced = new Vector();
        objects.addElement(null);
        int compression;
        while ((compression = in.read()) >= 0) {
            if (compression != 0)
                throw new IOException("compressed sections are not supported");
            int totalLength = readInt(in);
            byte[] data = new byte[readInt(in)];
            in.readFully(data);
            Adler32 checksum = new Adler32();
            checksum.update(compression);
            checksum.update(le(totalLength));
            checksum.update(le(data.length));
            checksum.update(data);
            if (readInt(in) != (int) checksum.getValue())
                throw new IOException("section checksum mismatch");
            DataInputStream section = new DataInputStream(new ByteArrayInputStream(data));
            int type;
            while ((type = section.read()) >= 0) {
                byte[] body = new byte[readInt(section)];
                section.readFully(body);
                if (type == 0)
                    objects.addElement(null);
                else if (type == 9)
                    objects.addElement(readGroup(new DataInputStream(new ByteArrayInputStream(body)), objects, referenced));
                else
                    throw new IOException("object type " + type + " is not supported");
            }
        }
        Vector roots = new Vector();
        for (int i = 0; i < objects.size(); i++) {
            Object o = objects.elementAt(i);
            if (o != null && !referenced.contains(o))
                roots.addElement(o);
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private static Group readGroup(DataInputStream in, Vector objects, Vector referenced) throws IOException {
        Group group = new Group();
        group.setUserID(readInt(in));
        // Animation tracks and user parameters are skipped, so the Groups carry none; JSR-184
        // loads them.
        in.skipBytes(4 * readInt(in)); // animation track indices
        for (int n = readInt(in); n > 0; n--) { // user parameters: id, byte array
            readInt(in);
            in.skipBytes(readInt(in));
        }
        if (in.readBoolean()) {
            group.setTranslation(readFloat(in), readFloat(in), readFloat(in));
            group.setScale(readFloat(in), readFloat(in), readFloat(in));
            group.setOrientation(readFloat(in), readFloat(in), readFloat(in), readFloat(in));
        }
        if (in.readBoolean())
            in.skipBytes(16 * 4); // general transform
        group.setRenderingEnable(in.readBoolean());
        in.skipBytes(1 + 1 + 4); // picking, alpha factor, scope
        if (in.readBoolean())
            in.skipBytes(1 + 1 + 4 + 4); // alignment
        for (int n = readInt(in); n > 0; n--) {
            // A child index not read yet gives ArrayIndexOutOfBoundsException here, or a
            // NullPointerException for a null slot; JSR-184's Loader reports bad data as
            // IOException.
            Node child = (Node) objects.elementAt(readInt(in));
            group.addChild(child);
            referenced.addElement(child);
        }
        return group;
    }

    private static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static float readFloat(DataInputStream in) throws IOException {
        return Float.intBitsToFloat(readInt(in));
    }

    private static byte[] le(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >>> 24)};
    }
}
