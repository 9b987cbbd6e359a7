/*
 * Checks that both derivations of the ECDH secret agree and that RSA and EC public keys survive a
 * round trip through PEM text.
 */
package com.solretix.emvco.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.nimbusds.jose.util.Base64URL;
import com.solretix.emvco.core.model.EcPublicKeyData;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.Base64;

import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcKeyUtilsTest {

    /**
     * The MIME encoder wraps lines at 76 characters with CRLF breaks, so parsing must accept
     * wrapped PEM bodies.
     */
    private static String pem(PublicKey key) {
        return "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
    }

    @Test
    public void bothSidesDeriveTheSameKey() throws Exception {
        KeyPair sdk = EcKeyUtils.generateEcdhKeyPair();
        KeyPair acs = EcKeyUtils.generateEcdhKeyPair();
        ECPublicKey acsPublic = (ECPublicKey) acs.getPublic();
        // The other side's public key is given only as its affine x and y coordinates, each
        // encoded as base64url.
        EcPublicKeyData acsCoordinates = new EcPublicKeyData(
                Base64URL.encode(acsPublic.getW().getAffineX()).toString(),
                Base64URL.encode(acsPublic.getW().getAffineY()).toString());

        // One overload builds the peer key from coordinates, the other takes key objects. Both use
        // the same "sdk-ref", which must match for the results to agree.
        SecretKey sdkSide = EcKeyUtils.deriveSecretKey(acsCoordinates, sdk, "sdk-ref");
        SecretKey acsSide = EcKeyUtils.deriveSecretKey(sdk.getPublic(), acs.getPrivate(), "sdk-ref");

        assertNotNull(sdkSide);
        // The derived key is 32 bytes, that is 256 bits.
        assertEquals(32, sdkSide.getEncoded().length);
        assertArrayEquals(acsSide.getEncoded(), sdkSide.getEncoded());
    }

    @Test
    public void publicKeysFromPem() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        PublicKey rsaKey = rsa.generateKeyPair().getPublic();
        PublicKey ecKey = EcKeyUtils.generateEcdhKeyPair().getPublic();

        // The RSA key is compared by its encoded bytes.
        assertArrayEquals(rsaKey.getEncoded(), EcKeyUtils.parseRsaPublicKey(pem(rsaKey)).getEncoded());
        // The EC key is compared by its public point W.
        assertEquals(((ECPublicKey) ecKey).getW(), EcKeyUtils.parseEcPublicKey(pem(ecKey)).getW());
    }
}
