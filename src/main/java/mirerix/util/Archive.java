package mirerix.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import mirerix.file.FileSystem;

/**
 * A wrapper class around the ZIP classes in java.util.zip.
 *
 */
public class Archive
{

      /**
       * Zip filename
       */
      private String zipFile_ = null;

      /**
       * Construct a ZIP context.
       *
       * @param zipFile Zip filename
       */
      public Archive(String zipFile) throws Exception
      {
            // A null name is rejected here so every later method can rely on zipFile_ being set;
            // the archive path is fixed for the life of the instance.
            if (zipFile == null)
            {
                  throw new Exception("ZIP filename provided is null.");
            }
            zipFile_ = zipFile;

      }

      /**
       * Take a backup of the provided directory.
       * If a file is provided then that file is archived.
       *
       * @param path Directory to backup
       */
      public void doBackup(String path) throws Exception
      {
            File dir = new File(path);
            String filename;

            // A missing source path fails before the output file is opened, so an existing archive
            // is left untouched.
            if (!dir.exists())
            {
                  throw new Exception("The directory '" + path + "' was not found.");
            }
            path = FileSystem.getNormalizedPath(path);
            File zipParentDir = new File(zipFile_).getParentFile();
            // getParentFile is null for a bare filename, in which case the archive goes in the
            // working directory and nothing is created.
            if (zipParentDir != null && !zipParentDir.exists())
            {
                  zipParentDir.mkdirs();
            }

            // Opening the stream truncates any existing archive of the same name.
            FileOutputStream zipFileStream = new FileOutputStream(zipFile_);
            ZipOutputStream zipStream = new ZipOutputStream(zipFileStream);
            InputStream inputStream = null;
            String files[];
            try
            {

            // Create a buffer for reading the files
            byte[] buffer = new byte[8192];

            boolean isdir = dir.isDirectory();

            // get a listing of the directory content
            String basedir = FileSystem.getFilename(path); // note this may be blank
            // For a single file the list holds just its name and path becomes its directory, so
            // the entry name carries no base directory prefix.
            if (!isdir)
            {
                  String[] list =
                  {
                        FileSystem.getFilename(path)
                  };
                  files = list;
                  path = FileSystem.getBaseDirectory(path);
            }
            else
            {
                  // File.list gives bare names one level deep; subdirectories are not descended
                  // and each becomes a single ".empty" entry.
                  files = new File(path).list();
            }

            // Go through the list, adding each file
            for (int i = 0; i < files.length; i++)
            {
                  String archiveFile = files[i];
                  if (new File(path + "/" + archiveFile).getCanonicalPath().equals(new File(zipFile_).getCanonicalPath()))
                  {
                        // don't add the file to the archive that we are creating
                        continue;
                  }

                  boolean directory =
                          (new File(path + "/" + files[i]).isDirectory());
                  filename = path + "/" + files[i];

                  if (isdir)
                  {
                        // Entries from a directory are prefixed with basedir so they unzip under
                        // one folder.
                        archiveFile = basedir + "/" + archiveFile;
                  }
                  if (directory)
                  {
                        // create a pseudo file so that the empty
                        // directory is kept
                        // note that this pseudo file is not added to the java.io.file structures
                        archiveFile = archiveFile + "/.empty";
                  }
                  // A blank basedir yields names like "/a.txt"; the leading slash is dropped to
                  // give "a.txt".
                  if (archiveFile.startsWith("/"))
                  {
                        archiveFile = archiveFile.substring(1);
                  }

                  // ZIP entry names use "/" whatever the platform separator is.
                  ZipEntry entry = new ZipEntry(archiveFile);  // should unzip as same path structure
                  zipStream.putNextEntry(entry);


                  if (!directory)
                  {
                        inputStream = new FileInputStream(filename);
                        // Transfer bytes from the file to the ZIP file
                        int len;
                        while ((len = inputStream.read(buffer)) != -1)
                        {
                              zipStream.write(buffer, 0, len);
                        }

                        // Close the stream
                        inputStream.close();
                  }
                  else
                  {
                        // The subdirectory's own contents are not archived, only this zero-length
                        // marker.
                        entry.setComment("Empty Dir");
                        int length = 0;
                        zipStream.write(buffer, 0, length);
                        // zero length entry marks the empty directory
                  }
            }
            }
            finally
            {
            if (inputStream != null)
            {
                  inputStream.close();
            }
            // Closing the ZipOutputStream writes the archive's central directory; without it the
            // file cannot be read back.
            try
            {
            if (zipStream != null)
            {
                  zipStream.close();
            }
            }
            finally
            {
            if (zipFileStream != null)
            {
                  zipFileStream.close();
            }
            }
            }
      }

      /**
       * Extract a zip structure to a directory.
       *
       * @param outPath Path to extract to
       */
      public void doRestore(String outPath) throws Exception
      {

            byte[] buffer = new byte[8192];


            // Entries are extracted in the order the archive lists them.
            ZipFile zip = new ZipFile(zipFile_); // note that this has to exist or exception is thrown
            try
            {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements())
            {
                  ZipEntry entry = e.nextElement();

                  File out;
                  // An empty outPath extracts relative to the working directory.
                  if (outPath.length() > 0)
                  {
                        out = new File(outPath + File.separator + entry.getName());
                  }
                  else
                  {
                        out = new File(entry.getName());
                  }

                  // skip entries that would land outside the target directory
                  String basePath = (outPath.length() > 0 ? new File(outPath) : new File("")).getCanonicalPath();
                  // The trailing separator stops a sibling such as "/out2/x" from matching a base
                  // of "/out".
                  if (!basePath.endsWith(File.separator))
                  {
                        basePath = basePath + File.separator;
                  }
                  // Entries such as "../x" that resolve outside the base are skipped without
                  // notice.
                  if (!out.getCanonicalPath().startsWith(basePath))
                  {
                        continue;
                  }

                  // Parent folders are created per entry, so entries may come in any order;
                  // ".empty" markers from doBackup are restored as empty files.
                  File nestedDir = out.getParentFile();

                  // create structure
                  if (nestedDir != null && !nestedDir.exists())
                  {
                        nestedDir.mkdirs();
                  }


                  if (entry.isDirectory())
                  {
                        out.mkdirs();
                        continue;
                  }

                  InputStream in = zip.getInputStream(entry);
                  try
                  {
                  // An existing file at the target path is overwritten.
                  FileOutputStream fos = new FileOutputStream(out);
                  BufferedOutputStream outf = new BufferedOutputStream(fos);
                  try
                  {
                  int len = 0;
                  while ((len = in.read(buffer)) != -1)
                  {
                        outf.write(buffer, 0, len);
                  }
                  }
                  finally
                  {
                  // Closing the buffered stream flushes its remaining bytes to the file.
                  try
                  {
                        outf.close();
                  }
                  finally
                  {
                        fos.close();
                  }
                  }
                  }
                  finally
                  {
                        in.close();
                  }

            }
            }
            finally
            {
            zip.close();
            }

      }
}
