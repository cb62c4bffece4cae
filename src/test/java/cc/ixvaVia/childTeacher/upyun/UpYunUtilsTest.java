package cc.ixvaVia.childTeacher.upyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cc.ixvaVia.childTeacher.AppTestRunner;

/** UpYun form upload: policy = Base64(JSON bucket/expiration/save-key), signature = md5(policy&secret) hex. */
@RunWith(AppTestRunner.class)
public class UpYunUtilsTest {

    @Test
    public void policyAndSignatureFollowTheFormApiRule() throws Exception {
        String policy = UpYunUtils.makePolicy("/public/upfile/7/20260305/1.jpg", 1800000000L, "dorvivio-img");
        assertFalse(policy.contains("\n"));
        JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(policy), "UTF-8"));
        assertEquals("dorvivio-img", json.getString("bucket"));
        assertEquals(1800000000L, json.getLong("expiration"));
        assertEquals("/public/upfile/7/20260305/1.jpg", json.getString("save-key"));

        String source = policy + "&" + "secret";
        byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
        String expected = String.format("%032x", new BigInteger(1, digest));
        assertEquals(expected, UpYunUtils.signature(source));
    }
}
