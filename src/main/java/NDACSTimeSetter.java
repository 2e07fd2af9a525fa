/*
 * Connects to a device over TCP, reads the device's current date and time from a text page it
 * sends back, and prints them next to the local clock shifted by an hour offset. It then writes
 * that shifted local date and time back to the device. main does every step in order: request the
 * page, scan reply lines up to one starting with "U", parse the captured time and date, build two
 * calendars, send the date command and wait for a "U" line, then send the time command and wait
 * again. The socket streams sit in the static fields is and os. writeDate only formats a calendar
 * to standard output.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NDACSTimeSetter {

  
   static DataOutputStream os;
   static DataInputStream  is;
   
   /**
    * Small routine to write date and Time to STDOUT.
    */
   static void writeDate(GregorianCalendar c)
   {
      // Months in Calendar count from zero, so one is added before printing; MONTH 0 prints as 1.
      System.out.print(" Time = "+ 
      c.get(Calendar.DATE) + 
         "/" + (c.get(Calendar.MONTH)+1) +
         "/" + c.get(Calendar.YEAR));
      System.out.print(" - " + c.get(Calendar.HOUR_OF_DAY) +
         ":" + c.get(Calendar.MINUTE) +
         ":" + c.get(Calendar.SECOND));
      // Seconds since the epoch: milliseconds divided by 1000, then cast to int.
      int t = (int) (c.getTime().getTime() / 1000);
      System.out.println(" ( " + t + " ) ");
      
   }
   
   /**
    *main routine to set the time of a NDACS
    */
   public static void main(String args[] )
   {
      String ipaddr="";  
      int i,j;
      int h,m,s;
      int dd,mm,yy;
      String timestr = "";		
      String datestr = "";	
      // Hours added to the local clock before it is sent. It stays zero when no second argument is
      // given.
      int toffset = 0;
      int option=0;
      boolean dosettime=false, dosetdate=false;
      
      // -----------------------------------------
      // Get the IP address of the NDACS
      // -----------------------------------------
      ipaddr = args[0];
      
      // ----------------------------
      // Get the time offset in hours
      // ----------------------------
      if( args.length>1 ) toffset = Integer.parseInt(args[1]);
      
      System.out.print("Setting Date/Time of NDACS. ");
      System.out.print(" IP address = "+ipaddr);
      System.out.println( " Hour offst = "+toffset);
   
      try {
         // ----------------------------------------------- 
         // open the socket
         // ----------------------------------------------- 
         Socket sock = new Socket(ipaddr,4244);
         is  = new DataInputStream(sock.getInputStream());
         os = new DataOutputStream(sock.getOutputStream());

         String line     ="";
         os.writeBytes(
            "GET-PAGE-1\n");
         BufferedReader brc = 
            new BufferedReader(
                new InputStreamReader(is));
         option=0;
         timestr="";
         datestr="";
         boolean loop=true;
         // Every reply below is read through this reader.
         BufferedReader brd = new BufferedReader(new InputStreamReader(is));
         
         // ------------------------------------------------
         // parse the page1 information to get time and date
         // ------------------------------------------------
         while(loop) {
            try {
              line = brd.readLine();
            } catch (EOFException emain) {
              continue;
            }
            // option carries state from the previous line. After a "+Time" line the next line,
            // minus its first character, becomes timestr. After a "+Date" line it becomes datestr.
            // For example, "+Time" followed by " 12:34:56" gives "12:34:56".
            switch( option ) {
            case 3:  timestr = line.substring(1);
   	     break;
            case 4:  datestr = line.substring(1);
   	     break;
            }
            // Reset so that only the single line right after a marker is captured.
            option=0;
            if( line.startsWith("+Time") ) option = 3;
            if( line.startsWith("+Date") ) option = 4;
            // A line starting with "U" ends the page scan.
            if( line.startsWith("U")     ) loop = false;
         }
         
	 // ---------------------------------------
         // Parse the time reported by the NDACS
         // ---------------------------------------
         i = timestr.indexOf(':', 1);
         // timestr is split at its two colons. For "12:34:56", i=2 and j=5, giving h=12, m=34,
         // s=56.
         j = timestr.indexOf(':', i+1);
         h = Integer.parseInt(timestr.substring(0, i));
         m = Integer.parseInt(timestr.substring(i+1, j));
         s = Integer.parseInt(timestr.substring(j+1));
	
	 // ---------------------------------------
         // Parse the date reported by the NDACS
	 // ---------------------------------------
         i = datestr.indexOf('/', 1);
         j = datestr.indexOf('/', i+1);
         dd= Integer.parseInt(datestr.substring(0, i));
         // Day/month/year order. The month is lowered by one for GregorianCalendar, so "5/3/2020"
         // gives dd=5, mm=2, yy=2020.
         mm = Integer.parseInt(datestr.substring(i+1, j))-1;
         yy = Integer.parseInt(datestr.substring(j+1));
	
	 // ----------------------------------------
	 // generate two date objects to show differences
	 // ----------------------------------------
         GregorianCalendar dtime = new GregorianCalendar(yy,mm,dd,h,m,s);
         System.out.print("NDACS Clock           : ");
         writeDate(dtime);	
         
         GregorianCalendar clock = new GregorianCalendar();
         System.out.print("Local Clock           : ");
         writeDate(clock);
         
         // ------------------------------------------
         // now add the offset time, print out time
         // to stdout
         // ------------------------------------------
         System.out.print("Adjusted Local Clock  : ");
         // add shifts the absolute time by toffset hours, carrying into the date, so 23:30 plus 2
         // becomes 01:30 on the next day. Negative offsets move it back.
         clock.add(Calendar.HOUR,toffset);
         writeDate(clock);
	 
	 // ----------------------------------------------- 
	 // write the date into the Register
	 // ----------------------------------------------- 
         os.writeBytes(
           "VDAT="+clock.get(Calendar.DATE) +
           "/" + (clock.get(Calendar.MONTH)+1) + 
           "/" + clock.get(Calendar.YEAR) + "\n"); 
         loop=true;
         // The time command is only sent after a reply line starting with "U" arrives. An
         // EOFException counts as an empty line, so waiting continues.
         while(loop) {
            try {
              line = brd.readLine();
            } catch (EOFException emain) {
              line="";
            }
            if( line.startsWith("U") ) loop = false;
         }
 	 // ----------------------------------------------- 
	 // write the time into the Register
	 // ----------------------------------------------- 
         os.writeBytes(
           "VTIM="+clock.get(Calendar.HOUR_OF_DAY) + 
           ":" + clock.get(Calendar.MINUTE) + ":"  + 
           clock.get(Calendar.SECOND)+"\n");
         // Same wait as after the date command, run before the socket is closed.
         loop=true;
         while(loop) {
            try {
              line = brd.readLine();
            } catch (EOFException emain) {
              line="";
            }
            if( line.startsWith("U") ) loop = false;
         }
         // Half-second pauses on both sides of closing the socket.
         Thread.sleep(500);
         sock.close();
         Thread.sleep(500);	   
      } catch (Exception socex) {
         // Any failure prints the exception and exits with status 1. This includes network errors
         // and parse errors from a reply that lacks the expected separators.
         System.out.println("Exception "+socex.toString());
         System.exit(1);
      }
   }
   
   /**
    * Empty method.
    */
   public void updateControls(int page)
   {
   }
}
