// Stand-in for the NDACS device, which is not rebuilt here: it answers on 127.0.0.1 port 4244
// only what NDACSTimeSetter sends (GET-PAGE-1, VDAT=d/m/yyyy, VTIM=h:m:s) and keeps a running clock.
// Start: java stubs/NDACSDevice.java [d/m/yyyy h:m:s]   (without a date and time it starts at this machine's clock)
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NDACSDevice {

   static final int[] DATE = {Calendar.DATE, Calendar.MONTH, Calendar.YEAR};
   static final int[] TIME = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

   // The device's clock minus this machine's clock, in milliseconds.
   static long offset = 0;

   static GregorianCalendar clock()
   {
      GregorianCalendar c = new GregorianCalendar();
      c.setTimeInMillis(System.currentTimeMillis() + offset);
      return c;
   }

   static String date(GregorianCalendar c)
   {
      return c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH)+1) + "/" + c.get(Calendar.YEAR);
   }

   static String time(GregorianCalendar c)
   {
      return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
   }

   static String now()
   {
      GregorianCalendar c = clock();
      return date(c) + " " + time(c);
   }

   /**
    * Sets three fields of the clock from "a/b/c" or "a:b:c" and keeps the others.
    */
   static void set(String value, int[] fields)
   {
      String[] p = value.split("[/:]");
      GregorianCalendar c = clock();
      for( int k=0; k<3; k++ )
         c.set(fields[k], Integer.parseInt(p[k].trim()) - (fields[k]==Calendar.MONTH ? 1 : 0));
      offset = c.getTimeInMillis() - System.currentTimeMillis();
   }

   public static void main(String args[]) throws Exception
   {
      if( args.length>1 ) { set(args[0], DATE); set(args[1], TIME); }
      ServerSocket server = new ServerSocket(4244, 50, InetAddress.getByName("127.0.0.1"));
      System.out.println("NDACS stand-in listening on 127.0.0.1:4244, clock = " + now());
      while(true) {
         try (Socket sock = server.accept();
              BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
              PrintStream out = new PrintStream(sock.getOutputStream(), true)) {
            String line;
            while( (line = in.readLine()) != null ) {
               if( line.equals("GET-PAGE-1") ) {
                  GregorianCalendar c = clock();
                  out.print("+Time\n " + time(c) + "\n+Date\n " + date(c) + "\nU\n");
               } else if( line.startsWith("VDAT=") ) {
                  set(line.substring(5), DATE);
                  out.print("U\n");
               } else if( line.startsWith("VTIM=") ) {
                  set(line.substring(5), TIME);
                  out.print("U\n");
               }
               System.out.println("received " + line + ", clock = " + now());
            }
         } catch (Exception e) {
            System.out.println("connection ended: " + e);
         }
      }
   }
}
