/*
 * Creates and parses the keys for an ECDH key agreement and derives a 256-bit symmetric key from
 * it, plus helpers that read RSA and EC public keys from PEM text or X.509 certificates. The usual
 * path is generateEcdhKeyPair for a local P-256 key pair, then deriveSecretKey with the peer's
 * Base64URL coordinates, which rebuilds the peer key on the local key's curve and runs ECDH
 * followed by Concat KDF. The key-agreement methods share one BouncyCastle provider instance,
 * while the PEM parsers use the platform's default providers.
 */
package com.solretix.emvco.keys;

import com.solretix.emvco.core.model.EcPublicKeyData;
import com.solretix.emvco.utils.EMVCoError;
import com.solretix.shared.cs.utils.Logger;
import com.nimbusds.jose.crypto.impl.ConcatKDF;
import com.nimbusds.jose.crypto.impl.ECDH;
import com.nimbusds.jose.util.Base64URL;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;

import lombok.SneakyThrows;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.io.pem.PemReader;

public class EcKeyUtils {
    private static final String TAG = "EcKeyUtils";

    /**
     * Passed directly to each getInstance call and to ECDH, so those lookups use this instance
     * without needing it registered as a named provider.
     */
    public static final BouncyCastleProvider provider = new BouncyCastleProvider();
    
    public static KeyPair generateEcdhKeyPair()
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        // Fixes every generated pair to the P-256 curve; deriveSecretKey later reuses this curve
        // when it rebuilds the peer's key.
        ECGenParameterSpec keySpec = new ECGenParameterSpec("P-256");
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("ECDH", provider);
        keyGen.initialize(keySpec, new SecureRandom());
        return keyGen.generateKeyPair();
    }


    public static ECPublicKey createPublicKey(EcPublicKeyData publicKeyData, ECParameterSpec curve){
            return createPublicKey(publicKeyData, curve, provider);
    }

    public static ECPublicKey createPublicKey(EcPublicKeyData publicKeyData, ECParameterSpec curve, Provider provider) {
        ECPublicKey publicKey = null;
        try {
            Base64URL xBase64URL = new Base64URL(publicKeyData.getX());
            Base64URL yBase64URL = new Base64URL(publicKeyData.getY());

            // The Base64URL text is decoded as the unsigned big-endian value of each coordinate.
            BigInteger x = xBase64URL.decodeToBigInteger();
            BigInteger y = yBase64URL.decodeToBigInteger();
            ECPoint w = new ECPoint(x, y);
            // The point is checked against the given curve only when the key factory builds the
            // key, so a point off the curve fails there.
            ECPublicKeySpec keySpec = new ECPublicKeySpec(w, curve);
            publicKey =
                    (ECPublicKey) KeyFactory.getInstance("EC", provider).generatePublic(keySpec);
        } catch (Exception e) {
            // Any failure, including a bad coordinate string or a null input, is logged with code
            // 11405 and null is returned, so callers must handle a null key.
            Logger.getInstance().logError(TAG, new EMVCoError(11405,
                    "Error generating ECDH Key Pair. " + e.getLocalizedMessage()));
        }

        return publicKey;
    }

    public static SecretKey deriveSecretKey(EcPublicKeyData acsPublicKeyData, KeyPair keyPair,
                                            String jweMetadata) {
        // Uses the local public key's curve so the peer point is built on the same curve as the
        // private key. A null from createPublicKey passes through, makes the inner ECDH call fail
        // and ends as a null result.
        ECPublicKey acsEpk = createPublicKey(acsPublicKeyData, ((ECPublicKey) keyPair.getPublic()).getParams());
        return deriveSecretKey(acsEpk, keyPair.getPrivate(), jweMetadata);
    }

    public static SecretKey deriveSecretKey(PublicKey acsEpk, PrivateKey sdkEphPrivateKey,
                                            String jweMetadata) {
        try {
            ConcatKDF concatKDF = new ConcatKDF("SHA-256");
            // The raw ECDH shared secret is not used directly; it is the input to the Concat KDF
            // below.
            SecretKey sharedSecret = ECDH.deriveSharedSecret((ECPublicKey) acsEpk,
                    (ECPrivateKey) sdkEphPrivateKey, provider);
            // Concat KDF with SHA-256 and a 256-bit output, with no algorithm ID or party U info.
            // Party V info is the metadata string, Base64URL-encoded here and decoded again by the
            // library, prefixed with its length. SuppPubInfo is the key length 256 as an integer,
            // and there is no private info.
            return concatKDF.deriveKey(sharedSecret, 256,
                    ConcatKDF.encodeStringData(null), ConcatKDF.encodeDataWithLength((Base64URL) null),
                    ConcatKDF.encodeDataWithLength(Base64URL.encode(jweMetadata)),
                    ConcatKDF.encodeIntData(256), ConcatKDF.encodeNoData());
        } catch (Exception exception) {
            // Every failure, such as a key that is not an EC key or a curve mismatch, yields null
            // rather than an exception.
            return null;
        }
    }

    /**
     * Checked exceptions from parsing propagate without being declared; input with no PEM block
     * makes readPemObject return null, which fails with a NullPointerException.
     */
    @SneakyThrows
    public static RSAPublicKey parseRsaPublicKey(String strPublicKey) {
        // Only the first PEM object in the string is read; its content must be an X.509
        // SubjectPublicKeyInfo.
        byte[] encodeKey =
                new PemReader(new InputStreamReader(new ByteArrayInputStream(strPublicKey.getBytes(Charset.forName("UTF-8"))))).readPemObject().getContent();

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodeKey);

        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    public static RSAPublicKey parseRsaCertificateKey(String identifyCert)
            throws IOException, CertificateException {
        // The buffered stream reports the bytes still unread, which lets the loop below parse
        // concatenated certificates one after another.
        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(identifyCert.getBytes(Charset.forName("UTF-8"))));

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        Certificate cert = null;
        // The last certificate in the input wins
        while (bis.available() > 0) {
            cert = cf.generateCertificate(bis);
        }
        // An empty string never enters the loop and returns null; a certificate whose key is not
        // RSA makes the cast throw.
        return (RSAPublicKey) (cert != null ? cert.getPublicKey() : null);
    }

    @SneakyThrows
    public static ECPublicKey parseEcPublicKey(String pemPublicKey) {
        PemReader pemReader = new PemReader(new InputStreamReader(new ByteArrayInputStream(pemPublicKey.getBytes(Charset.forName("UTF-8")))));
        // Same first-PEM-block rule as parseRsaPublicKey, but the key must be an EC key or the
        // cast throws.
        byte[] encodeKey = pemReader.readPemObject().getContent();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodeKey);

        return (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(keySpec);
    }
}
