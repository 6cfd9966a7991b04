/*
 * Builds encrypted licence files for the tests and reads back what a StandInPbx logged. encrypt
 * writes a file that DecryptBO can open, using the public half of the same classpath key that
 * DecryptBO reads its secret key from. count and await search the log lines, and mail code may
 * append to them from another thread.
 */
package de.o33.license;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.local.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.local.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.local.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.local.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.local.bouncycastle.openpgp.PGPLiteralData;
import org.local.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.local.bouncycastle.openpgp.PGPPublicKey;
import org.local.bouncycastle.openpgp.PGPSecretKey;
import org.local.bouncycastle.openpgp.PGPSecretKeyRing;
import org.local.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.local.bouncycastle.openpgp.PGPUtil;
import org.local.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.local.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.local.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

import standin.StandInPbx;

/**
 * Test helper: encrypts licenses to the test key and reads the stand-in PBX's log
 */
public final class TestLicenses {

    private TestLicenses() {
    }

    /**
     * @return a new file in the folder holding the text, compressed and encrypted to the test key
     */
    public static File encrypt(File folder, String text) throws Exception {
        // Stays null if no key in the ring can encrypt. When several can, the loop keeps the last
        // one found.
        PGPPublicKey key = null;
        try (InputStream in = PGPUtil.getDecoderStream(TestLicenses.class.getResourceAsStream("/license-secret-key.asc"))) {
            for (PGPSecretKeyRing ring : new PGPSecretKeyRingCollection(in, new BcKeyFingerprintCalculator())) {
                for (PGPSecretKey secretKey : ring) {
                    if (secretKey.getPublicKey().isEncryptionKey()) {
                        key = secretKey.getPublicKey();
                    }
                }
            }
        }
        // The integrity packet is required, because DecryptBO throws unless the data is integrity
        // protected and passes verify.
        PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(
                new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true));
        encryptor.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(key));
        // The literal packet is given this byte count, not the text's length in chars: "ä" is one
        // char but two UTF-8 bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("license", ".gpg", folder);
        // The layers nest literal inside compressed inside encrypted, which is the order in which
        // DecryptBO unwraps them. The resources close in reverse, innermost first, so each layer
        // finishes its packet before the layer around it is closed.
        try (OutputStream out = new FileOutputStream(file);
             OutputStream encrypted = encryptor.open(out, new byte[1024]);
             OutputStream compressed = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP).open(encrypted);
             OutputStream literal = new PGPLiteralDataGenerator().open(compressed, PGPLiteralData.BINARY, "license", bytes.length, new Date())) {
            literal.write(bytes);
        }
        return file;
    }

    /**
     * @return how many lines of the log contain the text
     */
    public static int count(StandInPbx pbx, String text) {
        int count = 0;
        // Holds the list's monitor while iterating, which keeps out any writer that locks the same
        // list.
        synchronized (pbx.logLines) {
            for (String line : pbx.logLines) {
                if (line.contains(text)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Waits up to five seconds for a line containing the text, as mails are sent on a thread of their own
     */
    public static boolean await(StandInPbx pbx, String text) throws InterruptedException {
        // Makes at most 50 waits of 100 ms, five seconds in all, and stops as soon as a matching
        // line is seen.
        for (int i = 0; i < 50 && count(pbx, text) == 0; i++) {
            Thread.sleep(100);
        }
        // Checks once more so that a line logged during the last sleep still counts.
        return count(pbx, text) > 0;
    }
}
