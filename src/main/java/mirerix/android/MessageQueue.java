package mirerix.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The message queue to store incoming messages, grouped by message id.
 */
public class MessageQueue {

	/**
	 * The message queue for the active service
	 */
	private final HashMap<String, ArrayList<Message>> QUEUE = new HashMap<String, ArrayList<Message>>();

	/**
	 * Put an entry for the id into the queue.
	 * @param id
	 * @param M
	 */
	public void put(String id, Message M) {
		ArrayList<Message> L = get(id);
		if(L == null) L = new ArrayList<Message>();
		L.add(M);
		QUEUE.put(id, L);
	}

	/**
	 * Get the message
	 * @param id
	 * @return
	 */
	public ArrayList<Message> get(String id) {
		return QUEUE.get(id.toString());
	}

	/**
	 * Remove the message
	 * @param id
	 */
	public void remove(String id) {
		QUEUE.remove(id);
	}

	/**
	 * Clear the entire queue
	 */
	public void clear() {
		QUEUE.clear();
	}

	/**
	 * Get all keys from the queue. 
	 * 
	 * @return
	 */
	public String[] keys() {
		String[] R = QUEUE.keySet().toArray(new String[] {});
		Arrays.sort(R);
		return R;
	}

	/**
	 * Get all values from the queue
	 * 
	 * @return
	 */
	public ArrayList<Message>[] values() {
		String[] K = keys();
		ArrayList<Message>[] A = new ArrayList[K.length];
		int i = 0;
		for (String k : K) {
			A[i++] = get(k);
		}

		return A;
	}

	/**
	 * Test to see if the set is complete. Currently always returns false.
	 * @return
	 */
	public boolean isComplete() {		
		values();
		return false;		
	}

}
