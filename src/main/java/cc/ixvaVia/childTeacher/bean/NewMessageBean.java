/*
 * Bundles a message's image files, description, addressee, a sound file and a long music_long. It
 * is Serializable, and java.io.File is Serializable too, so the whole bean can be serialized.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class NewMessageBean implements Serializable{
	private static final long serialVersionUID = 1L;
	List<File> imageArr;
	String description;
	 String addressee;
	 File sound;
	 long music_long;
	
	public long getMusic_long() {
		return music_long;
	}
	public void setMusic_long(long musciLong) {
		this.music_long = musciLong;
	}
	 
	public File getSound() {
		return sound;
	}
	public void setSound(File sound) {
		this.sound = sound;
	}
	public List<File> getImageArr() {
		return imageArr;
	}
	public void setImageArr(List<File> imageArr) {
		this.imageArr = imageArr;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAddressee() {
		return addressee;
	}
	public void setAddressee(String addressee) {
		this.addressee = addressee;
	}
	@Override
	public String toString() {
		return "NewMessageBean [addressee=" + addressee + ", description=" + description + ", imageArr=" + imageArr
				+ ", music_long=" + music_long + ", sound=" + sound + "]";
	}
	/**
	 * This is the only constructor, so every instance is built with all five values. imageArr
	 * stores the same list reference the caller passes, so later changes to that list show here.
	 */
	public NewMessageBean(List<File> imageArr, String description, String addressee, File sound, long musciLong) {
		super();

		this.imageArr = imageArr;
		this.description = description;
		this.addressee = addressee;
		this.sound = sound;
		this.music_long = musciLong;
	}
	
}
