package de.o33.license.bo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.local.bouncycastle.openpgp.PGPCompressedData;
import org.local.bouncycastle.openpgp.PGPEncryptedData;
import org.local.bouncycastle.openpgp.PGPEncryptedDataList;
import org.local.bouncycastle.openpgp.PGPException;
import org.local.bouncycastle.openpgp.PGPLiteralData;
import org.local.bouncycastle.openpgp.PGPObjectFactory;
import org.local.bouncycastle.openpgp.PGPPrivateKey;
import org.local.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.local.bouncycastle.openpgp.PGPSecretKey;
import org.local.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.local.bouncycastle.openpgp.PGPUtil;
import org.local.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.local.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.local.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.local.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.local.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.local.bouncycastle.util.io.Streams;

/**
 * Decrypts the license file with the module's secret key
 */
public class DecryptBO {

    // Classpath resource holding the module's ASCII-armoured secret key without passphrase. The
    // module's vendor packs it with the module.
    private static final String SECRET_KEY_RESOURCE = "/license-secret-key.asc";

    private final String path;

    /**
     * @param path Path to the PGP-encrypted license file, binary or ASCII-armoured
     */
    public DecryptBO(String path) {
        this.path = path;
    }

    /**
     * Decrypts the license file
     *
     * @return License text
     * @throws IOException  if the license file or the module's key can't be read
     * @throws PGPException if the file holds no data for the module's key or fails its integrity check
     */
    public String getDecryptedMessageFromFile() throws IOException, PGPException {
        PGPSecretKeyRingCollection secretKeys = readSecretKeys();
        try (InputStream in = PGPUtil.getDecoderStream(new BufferedInputStream(new FileInputStream(path)))) {
            for (PGPEncryptedData data : readEncryptedDataList(new BcPGPObjectFactory(in))) {
                if (data instanceof PGPPublicKeyEncryptedData) {
                    PGPPublicKeyEncryptedData encryptedData = (PGPPublicKeyEncryptedData) data;
                    PGPSecretKey secretKey = secretKeys.getSecretKey(encryptedData.getKeyID());
                    if (secretKey != null) {
                        return decrypt(encryptedData, secretKey);
                    }
                }
            }
        }
        throw new PGPException("The license file holds no data for the module's key.");
    }

    private static PGPSecretKeyRingCollection readSecretKeys() throws IOException, PGPException {
        InputStream in = DecryptBO.class.getResourceAsStream(SECRET_KEY_RESOURCE);
        if (in == null) {
            throw new IOException("The module's key " + SECRET_KEY_RESOURCE + " is missing.");
        }
        try (InputStream keyIn = PGPUtil.getDecoderStream(in)) {
            return new PGPSecretKeyRingCollection(keyIn, new BcKeyFingerprintCalculator());
        }
    }

    private static PGPEncryptedDataList readEncryptedDataList(PGPObjectFactory factory) throws IOException, PGPException {
        // Skips a marker packet that may come first.
        Object object = factory.nextObject();
        while (!(object instanceof PGPEncryptedDataList)) {
            if (object == null) {
                throw new PGPException("The license file holds no encrypted data.");
            }
            object = factory.nextObject();
        }
        return (PGPEncryptedDataList) object;
    }

    private static String decrypt(PGPPublicKeyEncryptedData encryptedData, PGPSecretKey secretKey) throws IOException, PGPException {
        PGPPrivateKey privateKey = secretKey.extractPrivateKey(
                new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(new char[0]));
        // All of the data is read and checked before any of it is parsed.
        byte[] clear = Streams.readAll(encryptedData.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey)));
        if (!encryptedData.isIntegrityProtected() || !encryptedData.verify()) {
            throw new PGPException("The license file failed its integrity check.");
        }
        PGPObjectFactory factory = new BcPGPObjectFactory(clear);
        Object object = factory.nextObject();
        if (object instanceof PGPCompressedData) {
            object = new BcPGPObjectFactory(((PGPCompressedData) object).getDataStream()).nextObject();
        }
        if (!(object instanceof PGPLiteralData)) {
            throw new PGPException("The license file holds no literal data.");
        }
        return new String(Streams.readAll(((PGPLiteralData) object).getInputStream()), StandardCharsets.UTF_8);
    }
}
