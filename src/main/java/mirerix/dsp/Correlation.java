package mirerix.dsp;

/**
 * Full cross-correlation of two int sequences, keeping the positions of the largest and smallest
 * values.
 */
public class Correlation {

  /**
   * Cross-correlation object
   */
  int[] z_;

  /**
   * Window length
   */
  int window_;

  /**
   * Frame length
   */
  int frame_;

  /**
   * Offset index to valid data
   */
  int offset_;

  /**
   * Maximum index
   */
  int maxIndex_;

  /**
   * Minimum index
   */
  int minIndex_;

  /**
   * Maximum correlation
   */
  int maxValue_;

  /**
   * Minimum correlation
   */
  int minValue_;

  /**
   * Constructor
   */
  public Correlation() {
    z_ = null;
    window_ = -1;
    frame_ = -1;
    offset_ = 0;
    maxIndex_ = -1;
    minIndex_ = -1;
    maxValue_ = Integer.MIN_VALUE;
    minValue_ = Integer.MAX_VALUE;
  }

  /**
   * correlation Computes the cross-correlation and status
   * 
   * @param x int [] Window
   * @param y int [] Frame
   * @return int []
   */
  public int[] correlation(final int[] x, final int[] y) {
    final int N = x.length;
    final int M = y.length;
    int i = 0;
    int j = 0;
    window_ = N;
    frame_ = M;
    // The frame is padded with N-1 zeros on each side. Example: N=3, M=4 gives length 2+4+2=8,
    // with y at 2..5. x must be non-empty: with N=0 the sizes become M-2 and M-1.
    final int[] buffer = new int[(N - 1) + M + (N - 1)];

    for (i = 0; i < M; i++)
      buffer[(N - 1) + i] = y[i];

    // One value per lag, N+M-1 in all, e.g. 6 for N=3, M=4.
    final int[] z = new int[N + M - 1];

    for (i = 0; i < z.length; i++) {
      int corr = 0;

      // Sums use int arithmetic and wrap silently on overflow.
      for (j = 0; j < N; j++)
        corr += x[j] * buffer[i + j];

      z[i] = corr;
    }

    // This is the z index where x[0] lines up with y[0], that is, lag 0.
    offset_ = N - 1;
    z_ = z;
    computeMinMax();
    return z;
  }

  /**
   * computeMinMax Computes the min/max values
   */
  protected void computeMinMax() {
    maxValue_ = java.lang.Integer.MIN_VALUE;
    minValue_ = Integer.MAX_VALUE;

    // Strict comparisons keep the first index on ties. An empty z leaves the indices as they were.
    for (int i = 0; i < z_.length; i++) {
      if (z_[i] > maxValue_) {
        maxValue_ = z_[i];
        maxIndex_ = i;
      }

      if (z_[i] < minValue_) {
        minValue_ = z_[i];
        minIndex_ = i;
      }
    }
  }

  /**
   * indexMax Maximum visible index
   * 
   * @return int
   */
  public int indexMax() {
    // Converts the z index to a lag. For example, N=3 and maxIndex_ 4 give 2; a negative result
    // means x starts before y.
    return maxIndex_ - offset_;
  }

  /**
   * indexMin Minimum visible index
   * 
   * @return int
   */
  public int indexMin() {
    return minIndex_ - offset_;
  }

  /**
   * max Maximum correlation value
   * 
   * @return int
   */
  public int max() {
    return maxValue_;
  }

  /**
   * min Minimum correlation value
   * 
   * @return int
   */
  public int min() {
    return minValue_;
  }

  /**
   * isValidMin Is the minimum value within the frame?
   * 
   * @return boolean
   */
  public boolean isValidMin() {
    // False until an extreme has been found, since the index starts at -1.
    return ((minIndex_ >= offset_) && (minIndex_ < (offset_ + frame_)));
  }

  /**
   * isValidMax Is the maximum value within the frame?
   * 
   * @return boolean
   */
  public boolean isValidMax() {
    return ((maxIndex_ >= offset_) && (maxIndex_ < (offset_ + frame_)));
  }

  /**
   * isValidIndex Is the index within the frame?
   * 
   * @param index int
   * @return boolean
   */
  public boolean isValidIndex(final int index) {
    // Takes a raw z index, not a lag, and accepts 0..offset_ (0..2 for a window of 3).
    return ((index >= 0) && (index <= offset_));
  }

  /**
   * toString Print format
   * 
   * @return String
   */
  public String toString() {
    final StringBuilder sb = new StringBuilder("Correlation(").append(window_).append("x").append(frame_)
        .append("): Max=").append(maxValue_).append("(").append(maxIndex_).append("), Min=").append(minValue_)
        .append("(").append(minIndex_).append("), Offset=").append(offset_);
    return sb.toString();
  }
}
