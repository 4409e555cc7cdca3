package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;

/**
 * Ponto de pausa marcado para o usuário de forma local
 */
final public class LocalPause implements Parcelable {
	/**
	 * Same immutable pattern as LocalBookmark: final fields, no setters, and the map and Dates are
	 * kept by reference.
	 */
	final long mId;
	final long mChapterId;
	final long mCatalogId;
	final String mCatalogType;
	final int mTime;
	final Date mPausedAt;
	final String mToken;
	final boolean mUploaded;
	final String mType;
	final long mSeasonId;
	final String mChapterOrder;
	final HashMap<String,String> mData;
	final Date mCreatedAt;

	/**
	 * Construtor da classe LocalPause
	 * 
	 * @param id Id do registro LocalPause
	 * @param chapterId Id do capítulo do produto
	 * @param catalogId Id do Productcatalog
	 * @param catalogType Tipo do Productcatalog
	 * @param time Tempo do ponto de pausa
	 * @param pausedAt Data do ponto de pausa
	 * @param token Token do ponto de pausa
	 * @param uploaded Indica se o ponto de pausa está sincronizado
	 * @param type Tipo de LocalPause
	 * @param seasonId Id da Season
	 * @param chapterOrder "Order" do capítulo do Productcatalog
	 * @param data Dados extras
	 * @param createdAt Data de criação
	 */
	public LocalPause(long id, long chapterId, long catalogId, String catalogType, int time, Date pausedAt, String token, boolean uploaded, String type, long seasonId, String chapterOrder, HashMap<String,String> data, Date createdAt) {
		// Arguments are stored unchecked; pausedAt and createdAt must not be null, or
		// writeToParcel fails.
		this.mId = id;
		this.mChapterId = chapterId;
		this.mCatalogId = catalogId;
		this.mCatalogType = catalogType;
		this.mTime = time;
		this.mPausedAt = pausedAt;
		this.mToken = token;
		this.mUploaded = uploaded;
		this.mType = type;
		this.mSeasonId = seasonId;
		this.mChapterOrder = chapterOrder;
		this.mData = data;
		this.mCreatedAt = createdAt;
	}

	/**
	 * Retorna o id do registro LocalPause
	 * 
	 * @return Id do registro LocalPause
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
	 * Retorna o tempo do ponto de pausa
	 * 
	 * @return Tempo do ponto de pausa
	 */
	public int getTime() {
		return this.mTime;
	}

	/**
	 * Retorna a data do ponto de pausa
	 * 
	 * @return Data do ponto de pausa
	 */
	public Date getPausedAt() {
		return this.mPausedAt;
	}

	/**
	 * Retorna o token do LocalPause
	 * 
	 * @return Token do LocalPause
	 */
	public String getToken() {
		return this.mToken;
	}

	/**
	 * Retorna se o ponto de pausa está sincronizado
	 * 
	 * @return Indicador de ponto de pausa sincronizado
	 */
	public boolean getUploaded() {
		return this.mUploaded;
	}

	/**
	 * Retorna o tipo de LocalPause
	 * 
	 * @return Tipo de LocalPause
	 */
	public String getType() {
		return this.mType;
	}

	/**
	 * Retorna o Id da Season
	 * 
	 * @return Id da Season
	 */
	public long getSeasonId() {
		return this.mSeasonId;
	}

	/**
	 * Retorna o "Order" do capítulo do Productcatalog
	 * 
	 * @return "Order" do capítulo do Productcatalog
	 */
	public String getChapterOrder() {
		return this.mChapterOrder;
	}

	/**
	 * Retorna os dados extras do LocalPause
	 * 
	 * @return Dados extras do LocalPause
	 */
	public HashMap<String,String> getData() {
		return this.mData;
	}

	/**
	 * Retorna a data de criação do LocalPause
	 * 
	 * @return Data de criação do LocalPause
	 */
	public Date getCreatedAt() {
		return this.mCreatedAt;
	}

	/*
	 * Retorna o LocalPause como formato de texto
	 */
	@Override
	public String toString() {
		return "LocalPause{" +
			"mId=" + this.mId + "," +
			"mChapterId=" + this.mChapterId + "," +
			"mCatalogId=" + this.mCatalogId + "," +
			"mCatalogType=" + this.mCatalogType + "," +
			"mTime=" + this.mTime + "," +
			"mPausedAt=" + this.mPausedAt + "," +
			"mToken=" + this.mToken + "," +
			"mUploaded=" + this.mUploaded + "," +
			"mType=" + this.mType + "," +
			"mSeasonId=" + this.mSeasonId + "," +
			"mChapterOrder=" + this.mChapterOrder + "," +
			"mData=" + this.mData + "," +
			"mCreatedAt=" + this.mCreatedAt +
		"}";
	}

	/**
	 * Metodo criador do Parcelable
	 */
	public static final Parcelable.Creator<LocalPause> CREATOR = new Parcelable.Creator<LocalPause>() {
		@Override
		public LocalPause createFromParcel(Parcel in) {
			return new LocalPause(in);
		}

		@Override
		public LocalPause[] newArray(int size) {
			return new LocalPause[size];
		}
	};

	/**
	 * Construtor que efetivamente cria o objeto para o uso do Parcelable
	 * 
	 * @param in Parcel
	 */
	public LocalPause(Parcel in) {
		// The read sequence must stay in step with writeToParcel: long, long, long, String, int,
		// long, String, byte, String, long, String, map, long.
		this.mId = in.readLong();
		this.mChapterId = in.readLong();
		this.mCatalogId = in.readLong();
		this.mCatalogType = in.readString();
		this.mTime = in.readInt();
		// The pause Date is rebuilt from its millisecond value, so a null Date never survives a
		// round trip.
		this.mPausedAt = new Date(in.readLong());
		this.mToken = in.readString();
		this.mUploaded = in.readByte() != 0;
		this.mType = in.readString();
		this.mSeasonId = in.readLong();
		this.mChapterOrder = in.readString();
		this.mData = new HashMap<String, String>();
		// The map is created empty first because readMap only adds entries into an existing map.
		in.readMap(this.mData, this.getClass().getClassLoader());
		this.mCreatedAt = new Date(in.readLong());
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
		// Throws NullPointerException when mPausedAt is null.
		dest.writeLong(this.mPausedAt.getTime());
		dest.writeString(this.mToken);
		dest.writeByte((byte) (this.mUploaded ? 1 : 0));
		dest.writeString(this.mType);
		dest.writeLong(this.mSeasonId);
		dest.writeString(this.mChapterOrder);
		// The map is written between mChapterOrder and mCreatedAt; moving it here means moving the
		// readMap call too.
		dest.writeMap(this.mData);
		dest.writeLong(this.mCreatedAt.getTime());
	}
	
}
