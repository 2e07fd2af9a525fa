import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class NDACSTimeSetterTest {

   static String run(String... args)
   {
      PrintStream stdout = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf, true));
      try {
         NDACSTimeSetter.main(args);
      } finally {
         System.setOut(stdout);
      }
      return buf.toString();
   }

   @Test
   public void setsTheDeviceClockToThisMachinesClockPlusTheOffset() throws Exception
   {
      Process device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "stubs/NDACSDevice.java", "1/1/2000", "0:0:0").redirectErrorStream(true).start();
      try {
         // The stand-in prints its first line once it listens.
         new BufferedReader(new InputStreamReader(device.getInputStream())).readLine();
         assertTrue(run("127.0.0.1", "2").contains("NDACS Clock           :  Time = 1/1/2000 - 0:0:"));
         // A second run reads back the clock the first one wrote; it prints it in seconds since the epoch.
         Matcher m = Pattern.compile("NDACS Clock .*\\( (-?\\d+) \\)").matcher(run("127.0.0.1", "2"));
         assertTrue(m.find());
         assertEquals(System.currentTimeMillis() / 1000 + 2 * 3600, Long.parseLong(m.group(1)), 3);
      } finally {
         device.destroy();
         device.waitFor();
      }
   }

   @Test
   public void printsTheExceptionWhenNothingListens() throws Exception
   {
      // 127.0.0.2 is loopback too, but the stand-in listens on 127.0.0.1 alone. main exits on
      // failure, so it runs in its own process.
      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
            "NDACSTimeSetter", "127.0.0.2", "0").redirectErrorStream(true).start();
      assertTrue(new String(p.getInputStream().readAllBytes()).contains("\nException java.net.ConnectException"));
      p.waitFor();
   }
}
