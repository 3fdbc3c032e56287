package mirerix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A class used to talk to a the console of this application.
 *
 */
public class Console
{

      /**
       * All user-facing output goes to System.out; output_ equal to CONSOLE means no log file is
       * in use.
       */
      public static final PrintStream CONSOLE = System.out;

      /**
       * The prompt string 
       */
      private String prompt_ = "console>";

      /**
       * Output stream which we are logging to
       */
      private PrintStream output_ = Console.CONSOLE;

      /**
       * Boolean flag whether this instance of the console should
       * be case sensitive or not
       */
      private boolean caseSensitive_ = false;

      /**
       * Set the log file for this console.
       *
       * @param logfile filename of the log file this console will log to.
       */
      public void setLog(String logfile) throws IOException
      {
            // The log file is truncated on open. A previous log stream is not closed here, so call
            // closeLog before switching files.
            output_ = new PrintStream(new FileOutputStream(logfile));
      }

      /**
       * Write a message to the console
       *
       * @param s String to write out
       */
      public void write(String s)
      {
            // The message goes to the console and, when logging, to the log as well.
            CONSOLE.println(s);
            if (output_ != null && output_ != CONSOLE)
            {
                  output_.println(s);
            }
      } //end write

      /**
       * Assign a prompt
       *
       * @param p New prompt to assign
       */
      public void setPrompt(String p)
      {
            prompt_ = p;
      }

      /**
       * Returns the previous assigned prompt
       */
      public String getPrompt()
      {
            return prompt_;
      }

      /**
       * Display the prompt followed by the given text.
       */
      private void prompt(String text)
      {
            // Both prompt and text are echoed to the log so a log file reads like the session.
            CONSOLE.print(prompt_);
            CONSOLE.print(text);
            log(prompt_);
            log(text);
      } //end prompt

      /**
       * Tell the console to stop logging to the file
       */
      public void closeLog()
      {
            // System.out is never closed.
            if (output_ != null && output_ != CONSOLE)
            {
                  output_.close();
            }
      }

      /**
       * Get a command from the user.
       */
      public String getCommand()
      {
            return getCommand("");
      }

      /**
       * change case sensitivity
       */
      public void caseSensitivity(boolean yes)
      {
            caseSensitive_ = yes;
      }

      /**
       * is case sensitive
       */
      public boolean isCaseSensitive()
      {
            return caseSensitive_;
      }

      /**
       * Get a command back from the user.
       *
       * @param text The text to display to the user.
       */
      public String getValidFile(String text, String filepath)
      {
            String input;
            while (true)
            {
                  // Answers pass through getCommand, so a path is lower-cased unless case
                  // sensitivity is on before it is checked for existence.
                  input = getCommand(text + " [" + filepath + "] :");
                  // A blank answer keeps the current path.
                  if (input.equalsIgnoreCase("")) // no changes           
                  {
                        input = filepath;
                        break; // we are not changing anything    
                  }
                  else if (!new File(input).exists()) // does not exist
                  {
                        // Not logged; the loop asks again until an existing path or a blank
                        // answer.
                        System.out.println("Invalid file: " + input);
                  }
                  else //valid
                  {
                        filepath = input;
                        break;  //we have a valid file 
                  }
            }
            return filepath;
      }

      /**
       * Get a command back from the user.
       *
       * @param text The text to display to the user.
       */
      public String getValidDirectory(String text, String dir)
      {
            String input;
            while (true)
            {
                  // Any existing path is accepted, whether it is a file or a directory.
                  input = getCommand(text + " [" + dir + "] : ");
                  File file = new File(input);

                  if (input.equalsIgnoreCase("")) // no changes           
                  {
                        input = dir;
                        break; // we are not changing anything    
                  }
                  else if (file.exists())
                  {

                        // only a yes answer uses the existing directory, otherwise ask again
                        String confirm = this.getCommand("The directory exists. Data may be overwritten. Are you sure? (Y/N): ", "N");
                        if (confirm.equalsIgnoreCase("y"))
                        {
                              break;
                        }

                  }
                  else //  if !file.exists()
                  {
                        // prompt to create directory for the selected file path                    
                        boolean accept = getConfirmation("The directory does not exist, would like to create it? (Y/N): ", "Y");

                        // Declining loops back to ask for another directory.
                        if (accept) // the dir did not exist, create it
                        {

                              // the dir did not exist, create it                    
                              File newDir = new File(input);
                              newDir.mkdirs();
                              if (newDir.exists())
                              {
                                    break;  //we have a valid directory                             
                              }
                              else
                              {
                                    System.out.println("Could not create directory.");
                              }
                        }
                  } // end if (!file.exists())   
            }  // end while (true)
            // A blank answer has already been replaced by dir, so the result is never blank unless
            // dir was.
            return input;       // input to return from this funct               
      }  // end getValidDirectory


      public String getPassword(String adminPasswordPrompt, String adminPassword, boolean blankOK)
      {
            String rentered;
            String adminPasswordProvided;
            while (true)
            {
                  // A null prompt is replaced once; the default then stays for the rest of the
                  // loop.
                  if (adminPasswordPrompt == null)
                  {
                        adminPasswordPrompt = "Please enter welronia password (default is blank): ";
                  }
                  adminPasswordProvided =
                          getCommand(adminPasswordPrompt, "");
                  if (adminPasswordProvided.length() == 0)
                  {
                        // the password is blank, there may be some reason for this but
                        // this should be more than just a simple check, query the user
                        // only allow them to reenter the password if blank is ok
                        if (!blankOK)
                        {
                              System.out.println("Blank password is not allowed.");
                              continue;
                        }
                        else
                        {
                              System.out.println("You are trying to use a blank password. This could be very dangerous, ");
                              System.out.println("as is a very easy to guess. ");
                              // Anything other than "y" or "Y", including a blank answer, means no
                              // and restarts entry.
                              boolean accept = getCommand("Are you sure that you still want a blank password? (Y/N) [N]", "N").equalsIgnoreCase("y");
                              if (!accept)
                              {
                                    continue;
                              }
                        }
                  } // end password is blank
                  // The default is blank, so pressing return confirms only a blank password.
                  rentered =
                          getCommand("Please renter and confirm your password: ",
                          "");


                  // Both entries are lower-cased by getCommand unless case sensitivity is on, and
                  // they are compared ignoring case.
                  if (rentered.equalsIgnoreCase(adminPasswordProvided))
                  {
                        break;
                  }
                  else
                  {
                        System.out.println("Your password does not match the password you entered before.");
                        System.out.println("Please start over password entry.");
                  }

            } // end while password
            return adminPasswordProvided;
      }

      /**
       * get user input with default value provided
       * (user just has to hit return eg)
       */
      public String getCommand(String text, String defaultValue)
      {
            // Shows "text [default] :"; a blank answer returns defaultValue unchanged.
            String out = getCommand(text + " [" + defaultValue + "] :");
            if (!out.equalsIgnoreCase(""))
            {
                  defaultValue = out;
            }
            return defaultValue;
      }

      /**
       * get user input with default value provided
       * (user just has to hit return eg)  
       */
      public String getCommand(String text, String defaultValue, boolean blankOK)
      {
            // With blankOK false this repeats until a non-blank answer; with blankOK true a blank
            // answer returns defaultValue.
            while (true)
            {
                  String out = getCommand(text + " [" + defaultValue + "] :");
                  if (!out.equalsIgnoreCase(""))
                  {
                        defaultValue = out;
                        break;
                  }
                  if (!blankOK)
                  {
                        System.out.println("Blank value not allowed.");
                        continue;
                  }
                  else
                  {
                        break;
                  }
            }
            return defaultValue;
      } // end getCommand(key, defaultvalue, blankOK)

      /**
       * Ask for confirmation
       */
      public boolean getConfirmation(String text, String acceptCondition)
      {
            String output = getCommand(text, acceptCondition);
            // A blank answer returns acceptCondition itself and so counts as accepting.
            return output.equalsIgnoreCase(acceptCondition) ? true : false;
      }


      /**
       * Get a command back from the user.
       *
       * @param text The text to display to the user.
       */
      public String getCommand(String text)
      {
            String result;
            try
            {
                  prompt(text);
                  // A single read takes at most 1024 bytes; anything longer stays in System.in for
                  // the next call.
                  byte[] array = new byte[1024];
                  // At end of input read returns -1, the String constructor throws, and the catch
                  // below passes that on to the caller.
                  int count = System.in.read(array);
                  // Trimming removes the line terminator along with surrounding blanks.
                  result = new String(new String(array, 0, count).trim());
                  if (!isCaseSensitive())
                  {
                        result = result.toLowerCase();
                  }
                  // The newline is added back because trimming removed the user's own.
                  log(result + "\n");
            } //end try
            catch (Exception e)
            {
                  throw new IllegalStateException(e);
            } //end catch
            return result;
      } //end getCommand

      /**
       * Display message to user
       *
       * @param s Message to print out
       */
      public void print(String s)
      {
            CONSOLE.print(s);
            log(s);
      } //end print

      /**
       * Log message to user
       *
       * @param s Message to write out
       */
      public void log(String s)
      {
            // A no-op when no log file has been set.
            if (output_ != null && Console.CONSOLE != output_)
            {
                  output_.print(s);
            }
      } //end log
} //end Console
