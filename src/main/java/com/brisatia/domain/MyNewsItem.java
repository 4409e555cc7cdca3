package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * NewsItem (de MyNews) marcado para o usuário de forma local
 */
final public class MyNewsItem implements Parcelable {
	/**
	 * mNewsItemId is kept next to the NewsItem object itself, and nothing here checks that they
	 * agree.
	 */
	final long mId;
	final long mNewsItemId;
	final NewsItem mNewsItem;
	final boolean mDownloaded;
	final boolean mRemoved;
	final Date mCreatedAt;

	/**
	 * Construtor da classe MyNewsItem
	 * 
	 * @param id Id do relacionamento MyNews->NewsItem
	 * @param newsItemId Id do NewsItem
	 * @param newsItem Objeto do NewsItem
	 * @param downloaded Indica se o NewsItem está baixado
	 * @param removed Indica se o NewsItem foi removido
	 * @param createdAt Data de criação
	 */
	public MyNewsItem(long id, long newsItemId, NewsItem newsItem, boolean downloaded, boolean removed, Date createdAt) {
		this.mId = id;
		this.mNewsItemId = newsItemId;
		this.mNewsItem = newsItem;
		this.mDownloaded = downloaded;
		this.mRemoved = removed;
		this.mCreatedAt = createdAt;
	}

	/**
	 * Retorna o Id do relacionamento MyNews->NewsItem
	 * 
	 * @return Id do relacionamento MyNews->NewsItem
	 */
	public long getId() {
		return this.mId;
	}

	/**
	 * Retorna o id do NewsItem
	 * 
	 * @return Id do NewsItem
	 */
	public long getNewsItemId() {
		return this.mNewsItemId;
	}

	/**
	 * Retorna o objeto do NewsItem
	 * 
	 * @return Objeto do NewsItem
	 */
	public NewsItem getNewsItem() {
		return this.mNewsItem;
	}

	/**
	 * Retorna se o NewsItem está baixado
	 * 
	 * @return Indicador de NewsItem baixado
	 */
	public boolean getDownloaded() {
		return this.mDownloaded;
	}

	/**
	 * Retorna se o NewsItem foi removido
	 * 
	 * @return Indicador de NewsItem removido
	 */
	public boolean getRemoved() {
		return this.mRemoved;
	}

	/**
	 * Retorna a data de criação do relacionamento MyNews->NewsItem
	 * 
	 * @return Data de criação do relacionamento MyNews->NewsItem
	 */
	public Date getCreatedAt() {
		return this.mCreatedAt;
	}

	/*
	 * Retorna o MyNewsItem como formato de texto
	 */
	@Override
	public String toString() {
		return "MyNewsItem{" +
			"mId=" + this.mId + "," +
			"mNewsItemId=" + this.mNewsItemId + "," +
			"mNewsItem=" + this.mNewsItem + "," +
			"mDownloaded=" + this.mDownloaded + "," +
			"mRemoved=" + this.mRemoved + "," +
			"mCreatedAt=" + this.mCreatedAt +
		"}";
	}

	/**
	 * Metodo criador do Parcelable
	 */
	public static final Parcelable.Creator<MyNewsItem> CREATOR = new Parcelable.Creator<MyNewsItem>() {
		@Override
		public MyNewsItem createFromParcel(Parcel in) {
			return new MyNewsItem(in);
		}

		@Override
		public MyNewsItem[] newArray(int size) {
			return new MyNewsItem[size];
		}
	};

	/**
	 * Construtor que efetivamente cria o objeto para o uso do Parcelable
	 * 
	 * @param in Parcel
	 */
	public MyNewsItem(Parcel in) {
		this.mId = in.readLong();
		this.mNewsItemId = in.readLong();
		// The NewsItem is read inline from the same Parcel, with no length prefix or null marker,
		// so it must use exactly the bytes NewsItem.writeToParcel wrote.
		this.mNewsItem = new NewsItem(in);
		this.mDownloaded = in.readByte() != 0;
		this.mRemoved = in.readByte() != 0;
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
		dest.writeLong(this.mNewsItemId);
		// Writes the nested item in place; a null mNewsItem throws here, and reading can never
		// give back null.
		this.mNewsItem.writeToParcel(dest, flags);
		dest.writeByte((byte) (this.mDownloaded ? 1 : 0));
		dest.writeByte((byte) (this.mRemoved ? 1 : 0));
		// Throws NullPointerException when mCreatedAt is null.
		dest.writeLong(this.mCreatedAt.getTime());
	}

}
