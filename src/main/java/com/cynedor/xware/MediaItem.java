/*
 * Holds one catalog entry: its record id, field values, tags parsed from a summary text, the field
 * indexes it sorts by, a label taken from the first character of the first sort field, and an
 * image loaded on demand. Items order themselves by comparing values at their sort keys, and they
 * write and read those fields through Codename One's Externalizable. loadImage queues an ImageTask
 * on one shared worker thread, which fills in the image field through the owner's loadImageBytes,
 * and a later loadImage call returns it.
 */
package com.cynedor.xware;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

public class MediaItem 
implements com.codename1.io.Externalizable, Comparable
{
	public class ImageTask implements Runnable {
		private long id;
		private DatabaseHandle source;
		
		public ImageTask(long id, DatabaseHandle source) {
			this.id = id;
			this.source = source;
		}
		
		@Override
		public void run() {
			byte data[];
			
			AppLog.log("Loading image for " + id);
			data = source.loadImageBytes(id);
			
			// Empty or null bytes leave the image unset and the id in the pending table, so
			// loadImage will not queue it again.
			if (data != null && data.length > 0) {
				image = com.codename1.ui.Image.createImage(data, 0, data.length);
				AppLog.log("Loaded image for " + id);
				loader.remove(id);
			}
		}
	}
	
	public class WorkerPool
	{
		private final int threadCount;

		private final LinkedList queue;
		
		private final Hashtable pending;

		private final Worker[] workers;

		public WorkerPool(int threadCount) {
			this.threadCount = threadCount;
			queue = new LinkedList();
			pending = new Hashtable();

			workers = new Worker[threadCount];
			for (int i = 0; i < threadCount; i++) {
				workers[i] = new Worker();
				workers[i].start();
			}
		}

		/**
		 * Records the key before queuing, so get reports the load as pending at once; notify wakes
		 * one idle worker.
		 */
		public void submit(long key, Runnable r) {
			Long id = new Long(key); 
			
			pending.put(id, id);
			synchronized (queue) {
				queue.addLast(r);
				queue.notify();
			}
		}
		
		public Object get(long key) {
		   return pending.get(new Long(key));
		}

		public void remove(long key) {
			pending.remove(new Long(key));
		}
		
		// Inner class to implement the worker threads
		private class Worker extends Thread {
			@Override
			public void run() {
				Runnable r;

				while (true) {
					synchronized (queue) {
						while (queue.isEmpty()) {
							try {
								queue.wait();
							} catch (InterruptedException ignored) {
							}
						}

						r = (Runnable) queue.removeFirst();
					}

					// If we don't catch RuntimeException,
					// the pool could leak threads
					try {
						r.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	protected long mediaId;
	protected long imageId;
	protected Vector tags; 
	protected String values[];
	protected int sortKeys[];
	protected String label;
	protected com.codename1.ui.Image image;
	/**
	 * Shared by all items and created by the first loadImage that needs it, with one worker, so
	 * images load one at a time in request order.
	 */
	private static WorkerPool loader;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public MediaItem() {
		values = null;
		mediaId = -1;
		imageId = -1;
		tags = null;
		sortKeys = null;
		label = null;
		image = null;
	}
	
	public MediaItem(long mediaId) {
		values = null;
		this.mediaId = mediaId;
		imageId = -1;
		tags = null;
		sortKeys = null;
		image = null;
	}
	
	// with an image id whose image is loaded later
	public MediaItem(long mediaId, long imageId, String[] values, String tags, int[] sortKeys) {
		this.mediaId = mediaId;
		this.imageId = imageId;
		this.values = values;
		image = null;
		parseTags(tags);
		this.sortKeys = sortKeys;
		if (this.sortKeys != null) {
			// The label is at most one character; for values {"Zebra", "1999"} and sortKeys {0} it
			// becomes "Z", and an empty value gives an empty label.
			label = values[this.sortKeys[0]];
			if (label.length() > 1)
				label = label.substring(0, 1);
		}
	}
	
	// with an image already at hand
	public MediaItem(long mediaId, String[] values, String tags, int[] sortKeys, com.codename1.ui.Image image) {
		this.mediaId = mediaId;
		this.imageId = -1;
		this.values = values;
		this.image = image;
		parseTags(tags);
		this.sortKeys = sortKeys;
		if (this.sortKeys != null) {
			label = values[this.sortKeys[0]];
			if (label.length() > 1)
				label = label.substring(0, 1);
		}
	}
	
	/**
	 * Shallow: the copy shares the values array, sort keys, tag Vector and image with this item,
	 * so changing one array changes both.
	 */
	public MediaItem copy() {
		MediaItem copy = new MediaItem();
		copy.values = values;
		copy.mediaId = mediaId;
		copy.imageId = imageId;
		copy.tags = tags;
		copy.sortKeys = sortKeys;
		copy.label = label;
		copy.image = image;
		return copy;
	}

	public long getMediaId() {
		return mediaId;
	}

	public long getImageId() {
		return imageId;
	}

	public Vector getTags() {
		return tags;
	}
	
	public void parseTags(String tagText) {
		StringTokenizer st;
		String s;
		
		// Tokens are split on spaces and angle brackets, so "<rock> <jazz>" gives rock and jazz;
		// blank text, or text with no tokens, leaves tags null.
		if( Platform.isBlank(tagText) )
			tags = null;
		else {
			tags = new Vector();
			st = new StringTokenizer(tagText, " <>");
			while( st.hasMoreTokens() ) {
				s = st.nextToken().trim();
				if( !s.equals("") )
					tags.addElement(s);
			}
			if (tags.size() == 0)
				tags = null;
		}
	}

	public String[] getValues() {
		return values;
	}

	public String getValue(int i) {
		return values[i];
	}

	public int[] getSortKeys() {
		return sortKeys;
	}
	
	public void setSortKeys(int sortKeys[]) {
		this.sortKeys = sortKeys;
		if (this.sortKeys != null) {
			label = values[this.sortKeys[0]];
			if (label.length() > 1)
				label = label.substring(0, 1);
		}
	}

	/**
	 * Returns true when the lengths differ or any position differs, so {2, 0} against {2, 1}
	 * counts as different; sortKeys must already be set.
	 */
	public boolean differsFrom(int keys[]) {
		if (sortKeys.length == keys.length) {
			for (int i = 0; i < sortKeys.length; i++)
				if (sortKeys[i] != keys[i])
					return true;
		}
		else
			return true;
		return false;
	}

	public String getLabel() {
		return label;
	}

	public com.codename1.ui.Image loadImage(DatabaseHandle owner) {
		if( image != null )
			return image;
		
		// Returns null until the queued task has stored the image, so callers must call again
		// later; an item with imageId -1 never gets an image this way.
		if( imageId != -1 ) {
			if( loader == null )
				loader = new WorkerPool(1);
			if( loader.get(imageId) == null ) {
				AppLog.log("Queueing image load for ID=" + imageId);
				loader.submit(imageId, new ImageTask(imageId,owner));
			}
		}
		
		return null;
	}
	
	@Override
	public int compareTo(Object o) {
		int i, tmp, keys[];
		MediaItem to = (MediaItem)o;
		
		// Items with mediaId -1 sort before all others and are equal to each other; otherwise
		// values at each sort key are compared with case-sensitive String.compareTo and the first
		// difference decides, so the other item needs at least as many sort keys as this one.
		if (mediaId == -1) {
			if (to.mediaId != -1)
				return -1;
			return 0;
		}
		
		if (to.mediaId == -1)
			return 1;

		keys = to.getSortKeys();
		for (i = 0; i < sortKeys.length; i++) {
			tmp = getValue(sortKeys[i]).compareTo(to.getValue(keys[i]));
			if (tmp != 0)
				return tmp;
		}
		return 0;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	@Override
	public void externalize(DataOutputStream s) {
		// Field order here must match internalize exactly; imageId and image are not written, so
		// internalize does not restore them.
		try {
			s.writeLong(mediaId);
	
			s.writeInt(sortKeys.length);
			for (int i = 0; i < sortKeys.length; i++)
				s.writeInt(sortKeys[i]);
			
			s.writeInt(values.length);
			for (int i = 0; i < values.length; i++)
				s.writeUTF(values[i]);
			
			if (tags == null)
				s.writeInt(0);
			else {
				int size = tags.size();
				s.writeInt(size);
		
				for (int i = 0; i < size; i++)
					s.writeUTF((String)(tags.elementAt(i)));
			}
			
			s.writeUTF(label);
		} catch( IOException e ) {
			AppLog.logException(e);
		}
	}

	@Override
	public String getObjectId() {
		return "MediaObject";
	}
	
	@Override
	public int getVersion() {
		// marshaling version number
		return 1;
	}

	@Override
	public void internalize(int version, DataInputStream s) {
		int tagCount;
		
		try {
			mediaId = s.readLong();
				
			sortKeys = new int[s.readInt()];
			for (int i = 0; i < sortKeys.length; i++)
				sortKeys[i] = s.readInt();
			values = new String[s.readInt()];
			for (int i = 0; i < values.length; i++)
				values[i] = s.readUTF();
		
			tagCount = s.readInt();
			if (tagCount > 0) {
				tags = new Vector(tagCount);
				for (int i = 0; i < tagCount; i++)
					tags.addElement(s.readUTF());
			} 
			
			label = s.readUTF();
		} catch( IOException e ) {
			AppLog.logException(e);
		}
	}
	
}
