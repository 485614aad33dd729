package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringTable 
{

public static String [] strings = new String[74]; 

	public StringTable() 
        {
                
        }
 
    public static void  loadStringTable(String filename)
// Loads the string table: one UTF block with the text of all strings,
// followed by one UTF block whose characters are the string lengths
                throws IOException 
{
    // A class object is needed to load resources; the array's class stands in for it.
    InputStream is = strings.getClass().getResourceAsStream(filename);
    if (is == null) 
        {
           throw new IOException(filename + ": File not found");
        }
    
    DataInputStream in = new DataInputStream(is);
    String chars;
    String lens;
    try 
        {
         chars = in.readUTF(); 
         lens = in.readUTF(); 
        } finally 
                {
                    in.close();
                }

    int strNum = lens.length();
    // The lengths block has one character per string, so its length must be exactly 74.
    if (strNum != 74)
       {
           throw new IOException("Wrong string count: " + strNum);
       }
        
    int offset = 0;
    for (int j = 0; j < 74; j++) 
        {
            // Each length is an unsigned 16-bit char, and strings are cut from the text one after
            // another; for example, lengths 3 and 5 give substrings [0,3) and [3,8).
            int len = lens.charAt(j) & 0xFFFF;
            strings[j] = chars.substring(offset, offset + len);
            offset += len;
       }
    
}   
}
