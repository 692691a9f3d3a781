package com.valvalio.common.util;

import com.valvalio.common.config.GlobalCfg;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA解密。私钥文件由配置项sign.rsa.private.key指定（文件路径），
 * 内容为PKCS#8私钥，PEM或Base64文本；密文为Base64文本，PKCS#1 v1.5填充。
 */
public class RSAUtil {

    public static final String PRIVATE_KEY_SETTING = "sign.rsa.private.key";

    private static PrivateKey privateKey;

    private RSAUtil() {

    }

    /**
     * @return the UTF-8 text of the decrypted Base64 cipherText
     */
    public static String decryptByPrivateKey(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(cipherText)), "UTF-8");
    }

    private static synchronized PrivateKey getPrivateKey() throws Exception {
        if (privateKey == null) {
            String location = GlobalCfg.getProperty(PRIVATE_KEY_SETTING);
            if (location == null || "".equals(location.trim())) {
                throw new IllegalStateException("no RSA private key: set " + PRIVATE_KEY_SETTING);
            }
            String text = new String(Files.readAllBytes(Paths.get(location.trim())), "US-ASCII");
            text = text.replaceAll("-----[A-Z ]+-----", "");
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(text)));
        }
        return privateKey;
    }
}
