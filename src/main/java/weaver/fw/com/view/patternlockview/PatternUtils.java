package weaver.fw.com.view.patternlockview;

import java.security.MessageDigest;
import java.util.List;

/**
 * 手势密码的摘要：每个点按 行*3+列 记一个字节，整串取 SHA-1 的十六进制
 */
public class PatternUtils {

    private PatternUtils() {
    }

    private static byte[] patternToBytes(List<PatternView.Cell> pattern) {
        int size = pattern == null ? 0 : pattern.size();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            PatternView.Cell cell = pattern.get(i);
            bytes[i] = (byte) (cell.getRow() * PatternView.PATTERN_SIZE + cell.getColumn());
        }
        return bytes;
    }

    public static String patternToSha1String(List<PatternView.Cell> pattern) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(patternToBytes(pattern));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
