import app.codec.ByteStringDecoder;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Example caller: decodes the file named by the first argument and prints its text.
 */
public class DecodeFile {

    /**
     * Reads the encoded file, decodes it and prints the text as UTF-8.
     *
     * @param args the path of the encoded file
     * @throws Exception when the file can't be read
     */
    public static void main(String[] args) throws Exception {
        // read the encoded bytes
        byte[] data = Files.readAllBytes(Paths.get(args[0]));
        // decode them and print the text
        new PrintStream(System.out, true, "UTF-8").println(new ByteStringDecoder().decode(data));
    }
}
