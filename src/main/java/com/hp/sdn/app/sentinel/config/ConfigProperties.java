/*
 * Loads key=value settings from a UTF-8 file when constructed, then serves and changes them in
 * memory. They are written back only by commit, which then calls the onCommit handler. An
 * encrypted entry is the Base64 text of a random IV followed by AES-GCM ciphertext. key() is
 * called on every encryption and decryption; it makes the key the first time and reads it from the
 * .key file after that. Stored encrypted values can be read only while that file is intact.
 */
package com.hp.sdn.app.sentinel.config;

import com.hp.sdn.app.sentinel.messages.PropertyChangeEvent;
import com.hp.sdn.app.sentinel.msg.MessageHandler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The application's persistent settings, kept in a properties file. Encrypted values are stored
 * with AES under a key made at random on first use and kept in a file beside the settings.
 */
public class ConfigProperties {
    /**
     * GCM authenticates as well as encrypts, so a changed value or a different key makes
     * decryption fail rather than return wrong text.
     */
    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * The 12-byte IV is stored in front of each ciphertext, and decryption reads it back from
     * there.
     */
    private static final int IV_LENGTH = 12;

    /**
     * Setters change only this in-memory copy; the file changes only on commit.
     */
    private final Properties properties = new Properties();
    private final File file;
    private final File keyFile;
    private final MessageHandler<PropertyChangeEvent> onCommit;

    /**
     * @param file the settings file, read now if it exists
     * @param onCommit receives the change event of each commit
     */
    public ConfigProperties(File file, MessageHandler<PropertyChangeEvent> onCommit) {
        this.file = file;
        // The key file path is the settings path with ".key" appended, for example
        // settings.properties.key.
        this.keyFile = new File(file.getPath() + ".key");
        this.onCommit = onCommit;
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Properties.load with a UTF-8 reader keeps non-ASCII values as written by store
                // through the UTF-8 writer in commit.
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1" read
        // as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getEncryptedString(String key, String defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        byte[] data = Base64.getDecoder().decode(value);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The 128-bit tag matches the one used to encrypt, and the IV spec reads bytes 0 to 11
            // of the decoded data.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // The rest of the data, ciphertext plus the 16-byte tag, is decrypted. Tag mismatches,
            // for example after the key file is replaced, end in the IllegalStateException below.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot decrypt " + key, e);
        }
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public void setProperty(String key, boolean value) {
        properties.setProperty(key, Boolean.toString(value));
    }

    public void setEncryptedProperty(String key, String value) {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV each time means the same value gives different stored text on every
        // call.
        new SecureRandom().nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // For example, "secret" is 6 bytes, so it becomes 6 bytes of ciphertext plus a 16-byte
            // tag. With the 12-byte IV, that is 34 bytes, or 48 Base64 characters.
            byte[] data = ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array();
            properties.setProperty(key, Base64.getEncoder().encodeToString(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt " + key, e);
        }
    }

    /**
     * Writes the settings to their file, then delivers a change event carrying them.
     */
    public void commit() {
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            // A write failure throws UncheckedIOException before the event below, so handlers hear
            // only of commits that were written.
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The event's payload is this object, so handlers read the new values from it rather than
        // from the event.
        onCommit.handle(new PropertyChangeEvent(this));
    }

    /**
     * It is synchronized so that concurrent first calls on this object do not both generate and
     * write a key. A missing key file causes a new key to be made, which leaves earlier encrypted
     * values undecryptable.
     */
    private synchronized SecretKey key() throws GeneralSecurityException {
        try {
            if (!keyFile.exists()) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // A 128-bit key makes the key file 16 bytes long.
                generator.init(128);
                Files.write(keyFile.toPath(), generator.generateKey().getEncoded());
            }
            return new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
