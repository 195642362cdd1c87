/*
 * Pairs a disk image built by mkfs.fat with a responder for SCSI commands over bulk-only
 * transport. attach registers the device and stores its image in the shared images map, keyed by
 * interface. claimInterface picks the image for the connection. bulkTransfer then steps through
 * the command, data and status phases. The fields tag, status, dataIn and the write counters carry
 * that state from one call to the next on one connection.
 */
package com.selvivik.filemanger.standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a USB stick (one of the stand-ins named in the README): no machine here has one.
 * attach(Context) makes a 40 MB disk image at run time, an MBR partition table with one FAT32
 * partition made by Debian's mkfs.fat (dosfstools), and attaches a USB mass-storage device to
 * Robolectric's ShadowUsbManager with permission granted: one bulk-only interface (class 8,
 * subclass 6, protocol 0x50) with a bulk in and a bulk out endpoint.
 * <p>
 * This class is also the shadow of UsbDeviceConnection that plays the stick's side of the bulk
 * transfers libaums makes: it takes each command block wrapper, answers INQUIRY, TEST UNIT READY,
 * READ CAPACITY(10), REQUEST SENSE, READ(10) and WRITE(10) from and into the image, then sends the
 * command status wrapper. Each attached stick has an image of its own, found by the interface
 * that libaums claims; with {@link #failing} set, no stick answers any more, as one pulled out
 * in the middle of a read. It acts wherever a test or the start class has
 * {@code @Config(shadows = UsbStick.class)}; with {@link PermissionDialog} as well, the system also
 * answers a permission request.
 */
@Implements(UsbDeviceConnection.class)
public class UsbStick extends ShadowUsbDeviceConnection {
    /**
     * Every sector count and block address, in the image layout and in the SCSI commands, is in
     * these 512-byte blocks.
     */
    static final int BLOCK_SIZE = 512;
    // The partition starts at sector 2048, as partitioning tools place it; FAT32 needs at least
    // 65525 clusters, so one sector per cluster needs some 33 MB.
    static final int PARTITION_START = 2048;
    /**
     * 40 MB is 81920 blocks of 512 bytes. 79872 of them follow the partition start, which leaves
     * room above the cluster minimum after the FATs and reserved sectors.
     */
    static final long IMAGE_SIZE = 40L * 1024 * 1024;
    /**
     * Static, so attach and the connection shadows, which are separate objects, see the same
     * images. Each attach adds one entry and nothing removes entries.
     */
    static final Map<UsbInterface, File> images = new HashMap<>();
    /** Set by a test: every transfer fails from then on. attach clears it. */
    public static boolean failing;

    private File image;

    private int tag;
    private byte status;
    /**
     * Bytes still to send for the current command's data-in phase. When it is null or drained, the
     * next IN transfer gets the status wrapper.
     */
    private ByteBuffer dataIn;
    /**
     * Byte position and byte count still expected for a WRITE(10). While the count is positive,
     * OUT transfers carry data rather than new commands.
     */
    private long writeOffset;
    private int writeRemaining;

    /**
     * Builds a fresh image and attaches the stick; returns the device.
     */
    public static UsbDevice attach(Context context) throws IOException, InterruptedException {
        return attach(context, "USB Stick", 2);
    }

    /**
     * Attaches a stick with its own fresh image under the product name, at device address
     * 001/00number.
     */
    public static UsbDevice attach(Context context, String product, int number) throws IOException, InterruptedException {
        failing = false;
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface massStorage = new UsbInterface(0, 0, "Mass Storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 0x50);
        massStorage.setEndpoints(new Parcelable[]{in, out});
        images.put(massStorage, buildImage());
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{massStorage});
        // The device path ends in "00" plus the number, so number 2 gives 002, and a number above
        // 9 gives a longer suffix such as 0010.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/00" + number, 0x1234, 0x5678, 0, 0, 0,
                "Stand-in", product, "1.00", new UsbConfiguration[]{configuration}, "000" + number,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "000" + number;
            }
        });
        // The true argument grants permission at once, so the device is usable without any
        // permission request.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    static File buildImage() throws IOException, InterruptedException {
        File file = File.createTempFile("usb-stick", ".img");
        file.deleteOnExit();
        long sectors = IMAGE_SIZE / BLOCK_SIZE - PARTITION_START;
        RandomAccessFile disk = new RandomAccessFile(file, "rw");
        try {
            disk.setLength(IMAGE_SIZE);
            // mkfs.fat formats only the region starting at --offset, given in sectors. Its last
            // argument is the size in KiB: 79872 × 512 / 1024 = 39936. -h records the hidden
            // sectors, so the boot sector agrees with the partition start, and -s 1 gives one
            // sector per cluster.
            Process mkfs = new ProcessBuilder("/sbin/mkfs.fat", "-F", "32", "-s", "1", "-n", "USB STICK",
                    "-h", "" + PARTITION_START, "--offset=" + PARTITION_START, file.getPath(),
                    "" + sectors * BLOCK_SIZE / 1024).inheritIO().start();
            if (mkfs.waitFor() != 0)
                throw new IOException("mkfs.fat failed");
            // partition table: one FAT32 (LBA) partition, type 0x0c, over the rest of the disk
            ByteBuffer mbr = ByteBuffer.allocate(BLOCK_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            // The first partition entry begins at byte 446 of the MBR. Offset +4 is the type byte,
            // +8 the first block and +12 the block count, both little-endian. Sector 0 lies before
            // the formatted region, so writing it after mkfs touches none of the file system.
            mbr.put(446 + 4, (byte) 0x0c).putInt(446 + 8, PARTITION_START).putInt(446 + 12, (int) sectors);
            // The bytes 0x55 and 0xAA at offsets 510 and 511 mark sector 0 as a valid MBR.
            mbr.put(510, (byte) 0x55).put(511, (byte) 0xaa);
            disk.seek(0);
            disk.write(mbr.array());
        } finally {
            disk.close();
        }
        return file;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        image = images.get(intf);
        return true;
    }

    @Implementation
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        // With failing set, every transfer in either direction reports an error as -1, and the
        // phase state is left as it was.
        if (failing)
            return -1;
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                // A positive writeRemaining means the host is still sending WRITE(10) data. Each
                // transfer advances the position and lowers the count by its length. Once the
                // count reaches zero, the next OUT transfer is again read as a command wrapper.
                if (writeRemaining > 0) {
                    // data of a WRITE(10)
                    access(writeOffset, buffer, offset, length, true);
                    writeOffset += length;
                    writeRemaining -= length;
                } else {
                    // slice resets the position, so the offsets in command count from the start of
                    // this transfer rather than from the start of buffer.
                    command(ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN));
                }
                return length;
            }
            // IN transfers serve pending data first, at most length bytes each, so a large
            // READ(10) answer can span several transfers.
            if (dataIn != null && dataIn.hasRemaining()) {
                int count = Math.min(length, dataIn.remaining());
                dataIn.get(buffer, offset, count);
                return count;
            }
            // Once the data is drained, the IN transfer gets the 13-byte status wrapper:
            // signature, the echoed tag, a residue of 0, then the status byte. dataIn stays
            // drained, so every further IN transfer also gets a status wrapper.
            ByteBuffer csw = ByteBuffer.wrap(buffer, offset, 13).order(ByteOrder.LITTLE_ENDIAN);
            csw.putInt(0x53425355).putInt(tag).putInt(0).put(status);
            return 13;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /**
     * One command block wrapper: tag at 4, data length at 8, the SCSI command block from 15.
     */
    private void command(ByteBuffer cbw) throws IOException {
        tag = cbw.getInt(4);
        int dataLength = cbw.getInt(8);
        cbw.position(15);
        // SCSI fields are big-endian, unlike the little-endian wrapper, so the command block gets
        // its own byte order.
        ByteBuffer cb = cbw.slice().order(ByteOrder.BIG_ENDIAN);
        // Every command starts with good status and no pending data, so nothing left over from the
        // previous command leaks into this one.
        status = 0;
        dataIn = null;
        switch (cb.get(0)) {
            case 0x00: // TEST UNIT READY
                break;
            case 0x03: // REQUEST SENSE: fixed format, no sense
                dataIn = ByteBuffer.allocate(18);
                // Response code 0x70 means fixed-format current sense. Byte 7, the additional
                // length, is 10, which makes 8 + 10 = 18 bytes, and the sense key stays 0.
                dataIn.put(0, (byte) 0x70).put(7, (byte) 10);
                break;
            case 0x12: // INQUIRY: direct-access block device, removable
                dataIn = ByteBuffer.allocate(36);
                // Byte 0 stays 0 for a direct-access device, and bit 7 of byte 1 marks removable
                // media. Bytes 2 and 3 give version 2 and response format 2. Byte 4 is the
                // additional length, 36 − 5 = 31.
                dataIn.put(1, (byte) 0x80).put(2, (byte) 2).put(3, (byte) 2).put(4, (byte) 31);
                dataIn.position(8);
                dataIn.put("StandIn USB Stick       1.00".getBytes("US-ASCII"));
                dataIn.position(0);
                break;
            case 0x25: // READ CAPACITY(10): last block address and block size
                dataIn = ByteBuffer.allocate(8);
                // READ CAPACITY reports the last block address, not the block count: a 40 MB image
                // of 81920 blocks reports 81919.
                dataIn.putInt(0, (int) (image.length() / BLOCK_SIZE - 1)).putInt(4, BLOCK_SIZE);
                break;
            case 0x28: // READ(10)
                // The block count is the unsigned 16-bit value at bytes 7–8, and the address is
                // the unsigned 32-bit value at bytes 2–5. For example, address 2048 with 8 blocks
                // reads 4096 bytes starting at byte 1048576. The whole read happens here, and
                // later IN transfers only copy from dataIn.
                dataIn = ByteBuffer.allocate((cb.getShort(7) & 0xffff) * BLOCK_SIZE);
                access((cb.getInt(2) & 0xffffffffL) * BLOCK_SIZE, dataIn.array(), 0, dataIn.capacity(), false);
                break;
            case 0x2a: // WRITE(10): the data follows on the bulk out endpoint
                writeOffset = (cb.getInt(2) & 0xffffffffL) * BLOCK_SIZE;
                writeRemaining = (cb.getShort(7) & 0xffff) * BLOCK_SIZE;
                break;
            default:
                status = 1;
        }
        // Never sends more than the wrapper's data length; for example, an INQUIRY that allows 5
        // bytes gets only the first 5.
        if (dataIn != null)
            dataIn.limit(Math.min(dataIn.capacity(), dataLength));
    }

    private void access(long position, byte[] buffer, int offset, int length, boolean write) throws IOException {
        // Opens and closes the image on every access, so no handle is held between transfers. A
        // read past the end of the image throws EOFException, and bulkTransfer turns that into -1.
        RandomAccessFile disk = new RandomAccessFile(image, "rw");
        try {
            disk.seek(position);
            if (write)
                disk.write(buffer, offset, length);
            else
                disk.readFully(buffer, offset, length);
        } finally {
            disk.close();
        }
    }

    /**
     * The system's answer to UsbManager.requestPermission when the user allows the app in the
     * permission dialog: the device is granted and the PendingIntent is sent with the device and
     * EXTRA_PERMISSION_GRANTED.
     */
    @Implements(UsbManager.class)
    public static class PermissionDialog extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent intent) throws PendingIntent.CanceledException {
            // Grants before sending, so a receiver that checks the device's permission on the
            // broadcast already sees it granted.
            grantPermission(device);
            intent.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        }
    }
}
