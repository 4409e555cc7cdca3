package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

/**
 * Bookmark marcado para o usuário de forma local
 */
final public class LocalBookmark implements Parcelable {
	/**
	 * Every field is final and set only in a constructor, so an instance never changes after it is
	 * built; the map and Date objects are stored by reference, not copied.
	 */
	final long mId;
	final long mChapterId;
	final long mCatalogId;
	final String mCatalogType;
	final int mTime;
	final long mRemoteId;
	final Date mBookmarkedAt;
	final String mToken;
	final String mNotes;
	final int mRevision;
	final boolean mUploaded;
	final boolean mRemoved;
	final String mType;
	/**
	 * The Parcel constructor always fills this with a new HashMap, but the main constructor stores
	 * whatever it is given, including null.
	 */
	final HashMap<String,String> mData;
	final Date mCreatedAt;
	final Date mUpdatedAt;

	/**
	 * Construtor da classe LocalBookmark
	 * 
	 * @param id Id do registro LocalBookmark
	 * @param chapterId Id do capítulo do produto
	 * @param catalogId Id do Productcatalog
	 * @param catalogType Tipo do Productcatalog
	 * @param time Tempo de reprodução do bookmark
	 * @param remoteId Id do bookmark no servidor
	 * @param bookmarkedAt Data do bookmark
	 * @param token Token do bookmark
	 * @param notes Notas do bookmark
	 * @param revision Revisão do bookmark
	 * @param uploaded Indica se o bookmark está sincronizado
	 * @param removed Indica se o bookmark foi removido
	 * @param type Tipo de LocalBookmark
	 * @param data Dados extras
	 * @param createdAt Data de criação
	 * @param updatedAt Data de atualização
	 */
	public LocalBookmark(long id, long chapterId, long catalogId, String catalogType, int time, long remoteId, Date bookmarkedAt, String token, String notes, int revision, boolean uploaded, boolean removed, String type, HashMap<String,String> data, Date createdAt, Date updatedAt) {
		// No argument is checked here; null Dates are accepted but make writeToParcel throw later.
		this.mId = id;
		this.mChapterId = chapterId;
		this.mCatalogId = catalogId;
		this.mCatalogType = catalogType;
		this.mTime = time;
		this.mRemoteId = remoteId;
		this.mBookmarkedAt = bookmarkedAt;
		this.mToken = token;
		this.mNotes = notes;
		this.mRevision = revision;
		this.mUploaded = uploaded;
		this.mRemoved = removed;
		this.mType = type;
		this.mData = data;
		this.mCreatedAt = createdAt;
		this.mUpdatedAt = updatedAt;
	}

	/**
	 * Retorna o id do registro LocalBookmark
	 * 
	 * @return Id do registro LocalBookmark
	 */
	public long getId() {
		return this.mId;
	}

	/**
	 * Retorna o id do capítulo do produto
	 * 
	 * @return Id do capítulo do produto
	 */
	public long getChapterId() {
		return this.mChapterId;
	}

	/**
	 * Retorna o id do Productcatalog
	 * 
	 * @return Id do Productcatalog
	 */
	public long getCatalogId() {
		return this.mCatalogId;
	}

	/**
	 * Retorna o tipo do Productcatalog
	 * 
	 * @return Tipo do Productcatalog
	 */
	public String getCatalogType() {
		return this.mCatalogType;
	}

	/**
	 * Retorna o tempo de reprodução do bookmark
	 * 
	 * @return Tempo de reprodução do bookmark
	 */
	public int getTime() {
		return this.mTime;
	}

	/**
	 * Retorna o id do bookmark no servidor
	 * 
	 * @return Id do bookmark no servidor
	 */
	public long getRemoteId() {
		return this.mRemoteId;
	}

	/**
	 * Retorna a data do bookmark
	 * 
	 * @return Data do bookmark
	 */
	public Date getBookmarkedAt() {
		return this.mBookmarkedAt;
	}

	/**
	 * Retorna o token do LocalBookmark
	 * 
	 * @return Token do LocalBookmark
	 */
	public String getToken() {
		return this.mToken;
	}

	/**
	 * Retorna as notas do bookmark
	 * 
	 * @return Notas do bookmark
	 */
	public String getNotes() {
		return this.mNotes;
	}

	/**
	 * Retorna a revisão do bookmark
	 * 
	 * @return Revisão do bookmark
	 */
	public int getRevision() {
		return this.mRevision;
	}

	/**
	 * Retorna se o bookmark está sincronizado
	 * 
	 * @return Indicador de bookmark sincronizado
	 */
	public boolean getUploaded() {
		return this.mUploaded;
	}

	/**
	 * Retorna se o bookmark foi removido
	 * 
	 * @return Indicador de bookmark removido
	 */
	public boolean getRemoved() {
		return this.mRemoved;
	}

	/**
	 * Retorna o tipo de Localbookmark
	 * 
	 * @return Tipo de Localbookmark
	 */
	public String getType() {
		return this.mType;
	}

	/**
	 * Retorna os dados extras do LocalBookmark
	 * 
	 * @return Dados extras do LocalBookmark
	 */
	public HashMap<String,String> getData() {
		return this.mData;
	}

	/**
	 * Retorna a data de criação do LocalBookmark
	 * 
	 * @return Data de criação do LocalBookmark
	 */
	public Date getCreatedAt() {
		return this.mCreatedAt;
	}

	/**
	 * Retorna a data de atualização do LocalBookmark
	 * 
	 * @return Data de atualização do LocalBookmark
	 */
	public Date getUpdatedAt() {
		return this.mUpdatedAt;
	}

	/*
	 * Retorna o LocalBookmark como formato de texto
	 */
	@Override
	public String toString() {
		return "LocalBookmark{" +
			"mId=" + this.mId + "," +
			"mChapterId=" + this.mChapterId + "," +
			"mCatalogId=" + this.mCatalogId + "," +
			"mCatalogType=" + this.mCatalogType + "," +
			"mTime=" + this.mTime + "," +
			"mRemoteId=" + this.mRemoteId + "," +
			"mBookmarkedAt=" + this.mBookmarkedAt + "," +
			"mToken=" + this.mToken + "," +
			"mNotes=" + this.mNotes + "," +
			"mRevision=" + this.mRevision + "," +
			"mUploaded=" + this.mUploaded + "," +
			"mRemoved=" + this.mRemoved + "," +
			"mType=" + this.mType + "," +
			"mData=" + this.mData + "," +
			"mCreatedAt=" + this.mCreatedAt + "," +
			"mUpdatedAt=" + this.mUpdatedAt +
		"}";
	}

	/**
	 * Metodo criador do Parcelable
	 */
	public static final Parcelable.Creator<LocalBookmark> CREATOR = new Parcelable.Creator<LocalBookmark>() {
		@Override
		public LocalBookmark createFromParcel(Parcel in) {
			return new LocalBookmark(in);
		}

		@Override
		public LocalBookmark[] newArray(int size) {
			return new LocalBookmark[size];
		}
	};

	/**
	 * Construtor que efetivamente cria o objeto para o uso do Parcelable
	 * 
	 * @param in Parcel
	 */
	public LocalBookmark(Parcel in) {
		// Reads must follow exactly the order and types of writeToParcel, because a Parcel has no
		// field names; one swapped or missing read shifts every later value.
		this.mId = in.readLong();
		this.mChapterId = in.readLong();
		this.mCatalogId = in.readLong();
		this.mCatalogType = in.readString();
		this.mTime = in.readInt();
		this.mRemoteId = in.readLong();
		// Dates travel as milliseconds since the epoch, so a Date written as 0 comes back as
		// 1970-01-01, not as null.
		this.mBookmarkedAt = new Date(in.readLong());
		this.mToken = in.readString();
		this.mNotes = in.readString();
		this.mRevision = in.readInt();
		// Booleans are sent as one byte each: 1 for true, 0 for false, and any nonzero byte reads
		// back as true.
		this.mUploaded = in.readByte() != 0;
		this.mRemoved = in.readByte() != 0;
		this.mType = in.readString();
		this.mData = new HashMap<String, String>();
		// The class's own loader is passed so readMap can resolve value classes; with String keys
		// and values it only rebuilds the entries.
		in.readMap(this.mData, this.getClass().getClassLoader());
		this.mCreatedAt = new Date(in.readLong());
		this.mUpdatedAt = new Date(in.readLong());
	}

	/*
	 * Método padrão do Parcelable
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Método que escreve o objeto para o uso do Parcelable
	 * 
	 * @param dest Parcel
	 * @param flags Flags
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.mId);
		dest.writeLong(this.mChapterId);
		dest.writeLong(this.mCatalogId);
		dest.writeString(this.mCatalogType);
		dest.writeInt(this.mTime);
		dest.writeLong(this.mRemoteId);
		// getTime() throws NullPointerException if the date is null, so all three Dates must be
		// set before parceling.
		dest.writeLong(this.mBookmarkedAt.getTime());
		dest.writeString(this.mToken);
		dest.writeString(this.mNotes);
		dest.writeInt(this.mRevision);
		// The byte order of mUploaded and then mRemoved must match the two readByte calls in the
		// Parcel constructor.
		dest.writeByte((byte) (this.mUploaded ? 1 : 0));
		dest.writeByte((byte) (this.mRemoved ? 1 : 0));
		dest.writeString(this.mType);
		// writeMap tags each key and value with its type, which is what lets readMap restore them.
		dest.writeMap(this.mData);
		dest.writeLong(this.mCreatedAt.getTime());
		dest.writeLong(this.mUpdatedAt.getTime());
	}
	
}
