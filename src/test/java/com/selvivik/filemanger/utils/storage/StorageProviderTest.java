/*
 * Checks that StorageProvider.getStorageList turns the volumes registered with Robolectric's
 * StorageManager shadow into roots. Three volumes are added, each backed by a temporary folder
 * whose Environment state matches the volume's. Only the two mounted volumes come back, with the
 * primary one first.
 */
package com.selvivik.filemanger.utils.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class StorageProviderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void listsTheMountedVolumesAsPrimaryAndSecondaryRoots() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File internal = temp.newFolder("emulated");
        File card = temp.newFolder("1234-5678");
        File stick = temp.newFolder("ABCD-0000");
        ShadowStorageManager storage = shadowOf(context.getSystemService(StorageManager.class));
        // The primary volume's description is not used as its title: the root is expected to have
        // the id primary and the title Internal Storage.
        storage.addStorageVolume(new StorageVolumeBuilder("emulated;0", internal, "Internal shared storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        storage.addStorageVolume(new StorageVolumeBuilder("public:1", card, "SanDisk",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        storage.addStorageVolume(new StorageVolumeBuilder("public:2", stick, "USB drive",
                Process.myUserHandle(), Environment.MEDIA_UNMOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(internal, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        // The USB drive is unmounted both on its volume and in Environment, which is why the list
        // ends with two roots.
        ShadowEnvironment.setExternalStorageState(stick, Environment.MEDIA_UNMOUNTED);

        List<StorageInfo> roots = StorageProvider.getInstance().getStorageList(context);

        assertEquals(2, roots.size());
        assertEquals("primary", roots.get(0).rootId);
        assertEquals("Internal Storage", roots.get(0).title);
        assertEquals(internal.getPath(), roots.get(0).path);
        // A secondary root's id is the word secondary followed by the volume's description, here
        // SanDisk, not its volume id or its folder name.
        assertEquals("secondarySanDisk", roots.get(1).rootId);
        assertEquals("SanDisk", roots.get(1).title);
        assertEquals(card.getPath(), roots.get(1).path);
    }
}
