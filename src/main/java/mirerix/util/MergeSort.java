/*
 * Merges two inputs that are each already sorted in ascending order into one output file, reading
 * one line at a time from each side. The first input is either a file or an in-memory array: a
 * long[] selects numeric mode, and anything else is treated as a String[]. sort opens the readers
 * and the writer, hands them to the matching merge routine and closes them. It can then delete the
 * source files. threadSort only stores the output path and delete flag in fields, so that run can
 * later call sort with them, for example on a separate Thread.
 */
package mirerix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 外部ソート（マージソート）のためのクラス。
 * すでにソートされている２つのデータ（ファイル、または配列とファイル）を
 * １行ずつ比較しながらマージし、１つのファイルに出力する。
 *
 */
public class MergeSort implements Runnable {

    /**
     * Output path read by run; set only through threadSort.
     */
    private String outFile_;
    private boolean isNumeric_ = false;
    /**
     * Holds the writer opened by the current sort call, reset to null at the start of each call.
     */
    private BufferedWriter writer = null;
    private boolean deleteSource_ = false;
    private String sourceFile1_ = null;
    private String sourceFile2_ = null;
    /**
     * A negative value means the default buffer size of BufferedReader and BufferedWriter. Zero
     * makes their constructors throw IllegalArgumentException when sort runs.
     */
    private int bufferSize_ = -1;
    /**
     * Null in two-file mode; otherwise a long[] or a String[] standing in for the first input.
     */
    private Object array_ = null;

    /**
     * すでにソートされている配列とファイルから、１つのファイルにソートをする。
     * 配列が long[] の場合は数字として扱い、それ以外は String[] として扱う。
     *
     * @param array ソートする配列
     * @param file2 ソートするファイル
     */
    public MergeSort(Object array, String file2) {
        array_ = array;

        // Any other type is cast to String[] inside sort, so an array of some other type fails
        // there with ClassCastException.
        if (array instanceof long[]) {
            isNumeric_ = true;
        } else {
            isNumeric_ = false;
        }

        sourceFile2_ = file2;
    }

    /**
     * すでにソートされている２つのファイルから、１つのファイルにソートをする
     *
     * @param file1   ソートするファイル1
     * @param file2   ソートするファイル2
     * @param numeric 数字として扱うかどうか
     */
    public MergeSort(String file1, String file2, boolean numeric) throws IOException {
        isNumeric_ = numeric;

        sourceFile1_ = file1;
        sourceFile2_ = file2;
        array_ = null;
    }

    /**
     * ファイルを読み書きするときのバッファサイズを設定する。
     * 負の値の場合は既定のバッファサイズを使う。
     */
    public void setBufferSize(int bufferSize) {
        bufferSize_ = bufferSize;
    }

    /**
     * ソート結果を指定したファイルに出力する。ソース側のファイルは削除しない。
     *
     * @param outfile 出力先のファイル
     */
    public void sort(String outfile) throws IOException {
        sort(outfile, false);
    }

    public void threadSort(String outfile) {
        outFile_ = outfile;
    }

    /**
     * lead1 and lead2 mark which side's value was just written and must be refilled; the other
     * side keeps its pending line. Example with file1 = 1,3 and file2 = 2: 1 is written and side 1
     * refills to 3. Then 2 is written and side 2 ends, so 3 is copied by the tail loop. Values are
     * written as parsed longs, so a line such as 007 comes out as 7.
     */
    private synchronized void sortNumeric(BufferedReader reader1, BufferedReader reader2, BufferedWriter writer) throws IOException {
        String z1 = null;
        String z2 = null;
        boolean lead1 = true;
        boolean lead2 = true;
        long s1 = 0;
        long s2 = 0;
        for (; ; ) {
            if (lead1) z1 = reader1.readLine();
            if (lead2) z2 = reader2.readLine();

            if (z1 == null && z2 == null) break;

            // Null at end of input leaves s1 or s2 at its previous value; a line that is not a
            // number throws NumberFormatException.
            try {
                s1 = Long.parseLong(z1);
            } catch (NumberFormatException e) {
                // 終端(null)の場合は前の値のまま
                if (z1 != null) throw e;
            }
            try {
                s2 = Long.parseLong(z2);
            } catch (NumberFormatException e) {
                // 終端(null)の場合は前の値のまま
                if (z2 != null) throw e;
            }


            // Once one side is exhausted, its last parsed value is ignored and the other side's
            // current line plus all remaining lines are copied. Each copied line is parsed again,
            // so a non-numeric line still throws.
            if (z1 == null) {
                while (true) {
                    writer.write(Long.parseLong(z2) + "\n");
                    z2 = reader2.readLine();
                    if (z2 == null) break;
                }
                break;
            } else if (z2 == null) {
                while (true) {
                    writer.write(Long.parseLong(z1) + "\n");
                    z1 = reader1.readLine();
                    if (z1 == null) break;
                }
                break;
            } else {
                if (s1 > s2) {
                    writer.write(s2 + "\n");
                    lead1 = false;
                    lead2 = true;
                } else if (s1 < s2) {
                    writer.write(s1 + "\n");
                    lead1 = true;
                    lead2 = false;
                } else {
                    // Equal values are both written and both sides advance, so duplicates are
                    // kept.
                    writer.write(s1 + "\n");
                    writer.write(s2 + "\n");
                    lead1 = true;
                    lead2 = true;
                }
            }//if
        }//while
    }

    /**
     * z1 stays true while s1 holds an unwritten array element, and counter is the index of the
     * next element to take. An empty array sets z1 false on the first pass, so the result is a
     * copy of the file.
     */
    private synchronized void sortNumeric(long[] array, BufferedReader reader2, BufferedWriter writer) throws IOException {
        boolean z1 = true;
        String z2 = null;
        boolean lead1 = true;
        boolean lead2 = true;
        long s1 = 0;
        long s2 = 0;
        int counter = 0;
        for (; ; ) {
            if (lead1) {
                try {
                    s1 = array[counter];
                    counter++;
                } catch (ArrayIndexOutOfBoundsException e) {
                    z1 = false;
                }
            }
            if (lead2) z2 = reader2.readLine();

            if (!z1 && z2 == null) break;

            try {
                s2 = Long.parseLong(z2);
            } catch (NumberFormatException e) {
                // 終端(null)の場合は前の値のまま
                if (z2 != null) throw e;
            }

            if (!z1) {
                while (true) {
                    writer.write(Long.parseLong(z2) + "\n");
                    z2 = reader2.readLine();
                    if (z2 == null) break;
                }
                break;
            } else if (z2 == null) {
                while (true) {
                    writer.write(s1 + "\n");
                    // The current s1 is written before this check, so the loop stops right after
                    // the last array element.
                    if (counter == array.length) break;
                    s1 = array[counter];
                    counter++;
                }
                break;
            } else {
                if (s1 > s2) {
                    writer.write(s2 + "\n");
                    lead1 = false;
                    lead2 = true;
                } else if (s1 < s2) {
                    writer.write(s1 + "\n");
                    lead1 = true;
                    lead2 = false;
                } else {
                    writer.write(s1 + "\n");
                    writer.write(s2 + "\n");
                    lead1 = true;
                    lead2 = true;
                }
            }//if
        }//while
    }

    /**
     * A null s1 means the array is exhausted, whether by reaching its length or by meeting a null
     * element. Strings are ordered by String.compareTo, which compares UTF-16 code units, so both
     * inputs must be sorted the same way.
     */
    private synchronized void sortString(String[] array, BufferedReader reader2, BufferedWriter writer) throws IOException {
        String s1 = null;
        String s2 = null;
        boolean lead1 = true;
        boolean lead2 = true;
        int counter = 0;
        for (; ; ) {
            if (lead1) {
                try {
                    if (array.length == counter) {
                        s1 = null;
                    } else {
                        s1 = array[counter];
                        counter++;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    s1 = null;
                }
            }
            if (lead2) s2 = reader2.readLine();

            if (s1 == null && s2 == null) break;

            if (s1 == null) {
                while (true) {
                    writer.write(s2 + "\n");
                    s2 = reader2.readLine();
                    if (s2 == null) break;
                }
                break;
            } else if (s2 == null) {
                // When the file ends first, the pending s1 and the rest of the array are written
                // by the loop after this for loop.
                break;
            } else {
                if (s1.compareTo(s2) > 0) {
                    writer.write(s2 + "\n");
                    lead1 = false;
                    lead2 = true;
                } else if (s1.compareTo(s2) < 0) {
                    writer.write(s1 + "\n");
                    lead1 = true;
                    lead2 = false;
                } else {
                    writer.write(s1 + "\n");
                    writer.write(s2 + "\n");
                    lead1 = true;
                    lead2 = true;
                }
            }//if
        }//while
        // Writes s1 and then the following elements. It stops when the index runs past the end,
        // which is caught, or when an element is null.
        try {
            while (s1 != null) {
                writer.write(s1 + "\n");
                s1 = array[counter];
                counter++;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Same lead-flag merge as the numeric file version, but lines are compared and written
     * unchanged.
     */
    private synchronized void sortString(BufferedReader reader1, BufferedReader reader2, BufferedWriter writer) throws IOException {
        String s1 = null;
        String s2 = null;
        boolean lead1 = true;
        boolean lead2 = true;
        for (; ; ) {
            if (lead1) s1 = reader1.readLine();
            if (lead2) s2 = reader2.readLine();

            if (s1 == null && s2 == null) break;

            if (s1 == null) {
                while (true) {
                    writer.write(s2 + "\n");
                    s2 = reader2.readLine();
                    if (s2 == null) break;
                }
                break;
            } else if (s2 == null) {
                while (true) {
                    writer.write(s1 + "\n");
                    s1 = reader1.readLine();
                    if (s1 == null) break;
                }
                break;
            } else {
                if (s1.compareTo(s2) > 0) {
                    writer.write(s2 + "\n");
                    lead1 = false;
                    lead2 = true;
                } else if (s1.compareTo(s2) < 0) {
                    writer.write(s1 + "\n");
                    lead1 = true;
                    lead2 = false;
                } else {
                    writer.write(s1 + "\n");
                    writer.write(s2 + "\n");
                    lead1 = true;
                    lead2 = true;
                }
            }//if
        }//while
    }

    public void threadSort(String outfile, boolean deleteSources) {
        outFile_ = outfile;
        deleteSource_ = deleteSources;
    }

    /**
     * A reader for file1 is opened only when no array was given.
     */
    public void sort(String outfile, boolean deleteSources) throws IOException {
        deleteSource_ = deleteSources;

        BufferedReader reader1 = null;
        BufferedReader reader2 = null;

        writer = null;
        try {
            // The two branches differ only in whether an explicit buffer size is passed to the
            // reader and writer constructors.
            if (bufferSize_ < 0) {
                if (array_ == null) {
                    reader1 = new BufferedReader(new FileReader(sourceFile1_));
                }
                reader2 = new BufferedReader(new FileReader(sourceFile2_));
                // ソート結果を出力するライター
                writer = new BufferedWriter(new FileWriter(outfile));
            } else {
                if (array_ == null) {
                    reader1 = new BufferedReader(new FileReader(sourceFile1_), bufferSize_);
                }
                reader2 = new BufferedReader(new FileReader(sourceFile2_), bufferSize_);
                // ソート結果を出力するライター
                writer = new BufferedWriter(new FileWriter(outfile), bufferSize_);
            }

            if (isNumeric_) {
                if (array_ == null) {
                    sortNumeric(reader1, reader2, writer);
                } else {
                    sortNumeric((long[]) array_, reader2, writer);
                }
            } else {
                if (array_ == null) {
                    sortString(reader1, reader2, writer);
                } else {
                    sortString((String[]) array_, reader2, writer);
                }
            }
        } finally {
            // Closing the writer first flushes the merged output. The nested finally blocks still
            // close both readers if an earlier close throws.
            try {
                if (writer != null) writer.close();
            } finally {
                try {
                    if (reader1 != null) reader1.close();
                } finally {
                    if (reader2 != null) reader2.close();
                }
            }
        }

        // Reached only when the merge and all closes succeed, so sources are never deleted after a
        // failure. In array mode only file2 is deleted.
        if (deleteSource_) {
            if (array_ == null) deleteFile(sourceFile1_);
            deleteFile(sourceFile2_);
        }
    }

    /**
     * The boolean result of File.delete is discarded, so a file that could not be deleted goes
     * unreported.
     */
    public void deleteFile(String path) {
        File f = new File(path);
        f.delete();
    }

    /**
     * Any exception is printed and swallowed, so the thread that ran it cannot see a failure.
     */
    public void run() {
        try {
            sort(outFile_, deleteSource_);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
