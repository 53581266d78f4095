/*
 * Checks the move of an uploaded picture into imgUploads under the material's key. setUp points
 * the web.realPath system property at a temporary folder and writes uploads/photo.PNG there.
 * tearDown clears the property so no later test reads from a deleted folder.
 */
package com.meltavan.a6.finance.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A material's uploaded picture moved under imgUploads/ and named after the material. */
public class MaterialPictureTest extends BaseDataCalls {

    @Rule
    public TemporaryFolder web = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        freshDb("insert into CM_Material (cGUID,cMatCode,cMatName,iStatus) values ('m1','M001','Bolt',1)");
        System.setProperty("web.realPath", web.getRoot().getPath());
        new File(web.getRoot(), "uploads").mkdirs();
        FileWriter w = new FileWriter(new File(web.getRoot(), "uploads/photo.PNG"));
        w.write("picture");
        w.close();
    }

    @After
    public void tearDown() {
        System.clearProperty("web.realPath");
    }

    @Test
    public void pictureIsMovedAndRenamedToTheMaterialsGuid() {
        // An unknown material code gives false and the file stays in uploads, so the next call can
        // still move it.
        assertEquals("false", call("CM_MaterialDealing", "moveFileAndRename", "fileName", "photo.PNG", "cMatCode", "M999").get("upFlag"));
        assertEquals("true", call("CM_MaterialDealing", "moveFileAndRename", "fileName", "photo.PNG", "cMatCode", "M001").get("upFlag"));
        // The new name is the key m1, found from code M001, with the extension in lower case;
        // afterwards the source file is gone.
        assertTrue(new File(web.getRoot(), "imgUploads/m1.png").isFile());
        assertFalse(new File(web.getRoot(), "uploads/photo.PNG").exists());
        // A file name that does not exist in uploads gives false.
        assertEquals("false", call("CM_MaterialDealing", "moveFileAndRename", "fileName", "gone.png", "cMatCode", "M001").get("upFlag"));
    }
}
