/*
 * Reads and edits a services-style text file in which each line lists a name followed by a port.
 * getServices parses the file into a table keyed by the second token, with the first token as the
 * value, skipping blank lines and lines starting with '#'. The append and edit methods call it
 * first to check what is present. The edit methods then read the file again and rewrite it line by
 * line.
 */
package com.ibm.tklm.migration.tklmv1;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Services {
   /**
    * Returns null if the file cannot be opened or read. Columns after the second are ignored. A
    * later line with the same second token replaces the earlier entry.
    */
   public static Hashtable<String, String> getServices(String filename){
        String line = "";
        Hashtable<String, String> serviceList = new Hashtable<String, String>();
        try{
          BufferedReader br = new BufferedReader(new FileReader(filename));
          
          while((line=br.readLine())!=null){
            if(line.trim().length()>0 && line.trim().charAt(0)!='#' ){
              StringTokenizer st = new StringTokenizer(line);
              if(st.countTokens()>=2){
                  String vl = st.nextToken();
                  serviceList.put(st.nextToken(),vl );
              } 
            }
          }
        }catch(FileNotFoundException e){
          
           return null;
          
        }catch(IOException e){
           return null;
           
        }
        return serviceList;
    }
	
	
	
	/**
	 * Returns false when the table has the port as a key and the name as a value, even if they are
	 * on different lines. Otherwise the entry is appended as a new line.
	 */
	public static boolean appendService(String filename, String name, String port){
		Hashtable<String, String> servicesList = getServices(filename);
		if(servicesList.containsKey(port) && servicesList.contains(name)){
			return false;
		}
		
		try{
			PrintWriter pw = new PrintWriter(new FileWriter(filename,true));
			// For example, a name and port of 4 characters each give padding 16. The loop below
			// runs for k values 0 through 16, writing 17 spaces before "port/tcp".
			int padding=new Integer(24-name.length()-port.length()).intValue();
			pw.print(name);
			int k=0;
			while(k++<=padding){
				pw.write(" ");
			}
			pw.println(port+"/tcp");
			pw.close();
			return true;
		}catch(IOException e){
			return false;
		}
	}
	
	
	
	/**
	 * Answers only whether the name appears as a value; the port argument is not consulted.
	 */
	public static boolean existService(String filename, String name, String port){
		Hashtable<String, String> servicesList = getServices(filename);
		if(servicesList.contains(name))
			return true;
		return false;
	}
	
	
	
	
	/**
	 * Each line whose second token equals the port is rebuilt as the name padded with spaces,
	 * followed by the bare port. No /tcp suffix is added here.
	 */
	public static boolean editServiceByPort(String filename, String port, String name){
		Hashtable<String, String> servicesList = getServices(filename);
		if(servicesList.containsKey(port)){
			ArrayList<String> lines=new ArrayList<String>();
			try{
			BufferedReader br = new BufferedReader(new FileReader(filename));
			String line;
	          
			          while((line=br.readLine())!=null){
			              StringTokenizer st = new StringTokenizer(line);
			              if(st.countTokens()>=2){
			                   st.nextToken();
			                   if(st.nextToken().toString().equals(port)){
			                	   // Unlike appendService, this loop runs for j values 1 through
			                	   // padding. For example, padding 16 writes exactly 16 spaces.
			                	   int padding=24-name.length()-port.length();
			                	   String newLine=name;
			                		   int j=1;
			                	   while(j++<=padding)
			                		   newLine+=" ";
			                	   newLine+=port; 
			                	   lines.add(newLine);
			                   }else{
			                       lines.add(line);
			                   }
			              }
			          }
			          try {
			        	         // With append set to false, the file is truncated and only the
			        	         // lines collected above are written back.
			        	         PrintWriter printWriter = new PrintWriter( new FileWriter(filename,false));
			        	         Iterator<String> linesIterator=lines.iterator();
			        	         while(linesIterator.hasNext()){
			        	             printWriter.println(linesIterator.next());
			        	         }
			        	         printWriter.close();
			        	      } catch(IOException ioException){
			        	    	  	return false;
			        	      }
			}catch(FileNotFoundException e){
		          
		         return false;
		        
		      }catch(IOException e){
		         return false;
		         
		      }
			return true;
		}
		else{
			return false;
		}
	}
	
	
	
	
	/**
	 * Each line whose first token equals the name is replaced. The "\n" prefix means a blank line
	 * is written before each rebuilt line.
	 */
	public static boolean editServiceByName(String filename, String name, String port){
		Hashtable<String, String> servicesList = getServices(filename);
		if(servicesList.contains(name)){
			ArrayList<String> lines=new ArrayList<String>();
			try{
			BufferedReader br = new BufferedReader(new FileReader(filename));
			String line;
	          
			          while((line=br.readLine())!=null){
			              StringTokenizer st = new StringTokenizer(line);
			              if(st.countTokens()>=2){
			                   if(st.nextToken().toString().equals(name)){
			                	   int padding=24-name.length()-port.length();
			                	   String newLine="\n"+name;
			                		   int j=1;
			                	   while(j++<=padding)
			                		   newLine+=" ";
			                	   newLine+=port; 
			                	   lines.add(newLine);
			                   }else{
			                       lines.add(line);
			                   }
			              }
			          }
			          try {
			        	         PrintWriter printWriter = new PrintWriter( new FileWriter(filename,false));
			        	         Iterator<String> linesIterator=lines.iterator();
			        	         while(linesIterator.hasNext()){
			        	             printWriter.println(linesIterator.next());
			        	         }
			        	         printWriter.close();
			        	      } catch(IOException ioException){
			        	    	  	return false;
			        	      }
			}catch(FileNotFoundException e){
		          
		         return false;
		      }catch(IOException e){
		         return false;
		      }
			return true;
		}
		else{
			return false;
		}
	}
	
}
