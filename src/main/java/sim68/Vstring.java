package sim68;

/**
 * Growable String array, mostly filled by pushWords, which splits one line into words on spaces
 * and tabs. An out-of-range get or set prints to System.err; get then returns an empty string and
 * set does nothing.
 */
public class Vstring {
	String[] v;
	int size;
	int count;

	Vstring() {
		size = 2;
		v = new String[size];
		count = 0;
	}

	public void pushWords(String sl) {
		// Resetting count means the vector holds only this line's words, overwriting earlier
		// slots.
		count = 0;
		String word = "";
		for (int i = 0; i < sl.length(); i++) {
			char c = sl.charAt(i);
			if (c == ' ' || c == '\t') {
				if (word.length() > 0) {
					push(word);
				}
				word = "";
				continue;
			}
			word += c;
		}
		// Pushes the last word, since the line need not end with a separator.
		if (word.length() > 0) {
			push(word);
		}
	}

	public void push(String val) {
		if (count >= size) {
			int nsize = size + size;
			String[] nv = new String[nsize];
			for (int i = 0; i < size; i++)
				nv[i] = v[i];
			size = size + size;
			v = nv;
		}
		v[count] = val;
		count++;
	}

	public int length() {
		return count;
	}

	public String get(int i) {
		// Only the upper bound is checked: with 3 words, get(3) returns "".
		if (i >= count) {
			System.err.println("Vstring: get(" + i + ") impossible (" + count + ")");
			return "";
		}
		return v[i];
	}

	public void set(int i, String s) {
		if (i >= count) {
			System.err.println("Vstring: put(" + i + ") impossible (" + count + ")");
			return;
		}
		v[i] = s;
	}

	public void println() {
		System.out.println("vecteur");
		for (int i = 0; i < count; i++) {
			System.out.println(" " + v[i]);
		}

	}
}
