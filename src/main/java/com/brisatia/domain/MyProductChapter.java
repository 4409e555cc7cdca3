package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Capítulo (de MyProduct) marcado para o usuário de forma local
 */
final public class MyProductChapter implements Parcelable {
	/**
	 * The nested ProductChapter comes after mDownloaded in the parcel, unlike MyProduct, where the
	 * nested object comes second.
	 */
	final long mId;
	final long mChapterId;
	final long mCatalogId;
	final boolean mDownloaded;
	final ProductChapter mProductChapter;
	final Date mCreatedAt;

	/**
	 * Construtor da classe MyProductChapter
	 * 
	 * @param id Id do relacionamento MyProduct->ProductChapter
	 * @param chapterId Id do ProductChapter
	 * @param catalogId Id do Productcatalog
	 * @param downloaded Indica se o ProductChapter está baixado
	 * @param productChapter Objeto do ProductChapter
	 * @param createdAt Data de criação
	 */
	public MyProductChapter(long id, long chapterId, long catalogId, boolean downloaded, ProductChapter productChapter, Date createdAt) {
		// Arguments are stored unchecked; productChapter and createdAt must be non-null before
		// writeToParcel.
		this.mId = id;
		this.mChapterId = chapterId;
		this.mCatalogId = catalogId;
		this.mDownloaded = downloaded;
		this.mProductChapter = productChapter;
		this.mCreatedAt = createdAt;
	}

	/**
	 * Retorna o Id do relacionamento MyProduct->ProductChapter
	 * 
	 * @return Id do relacionamento MyProduct->ProductChapter
	 */
	public long getId() {
		return this.mId;
	}

	/**
	 * Retorna o Id do ProductChapter
	 * 
	 * @return Id do ProductChapter
	 */
	public long getChapterId() {
		return this.mChapterId;
	}

	/**
	 * Retorna o Id do Productcatalog
	 * 
	 * @return Id do Productcatalog
	 */
	public long getCatalogId() {
		return this.mCatalogId;
	}

	/**
	 * Retorna se o ProductChapter está baixado
	 * 
	 * @return Indicador de ProductChapter baixado
	 */
	public boolean getDownloaded() {
		return this.mDownloaded;
	}

	/**
	 * Retorna o objeto do ProductChapter
	 * 
	 * @return Objeto do ProductChapter
	 */
	public ProductChapter getProductChapter() {
		return this.mProductChapter;
	}

	/**
	 * Retorna a data de criação do relacionamento MyProduct->ProductChapter
	 * 
	 * @return Data de criação do relacionamento MyProduct->ProductChapter
	 */
	public Date getCreatedAt() {
		return this.mCreatedAt;
	}

	/*
	 * Retorna o MyProductChapter como formato de texto
	 */
	@Override
	public String toString() {
		return "MyProductChapter{" +
			"mId=" + this.mId + "," +
			"mChapterId=" + this.mChapterId + "," +
			"mCatalogId=" + this.mCatalogId + "," +
			"mDownloaded=" + this.mDownloaded + "," +
			"mProductChapter=" + this.mProductChapter + "," +
			"mCreatedAt=" + this.mCreatedAt +
		"}";
	}

	/**
	 * Metodo criador do Parcelable
	 */
	public static final Parcelable.Creator<MyProductChapter> CREATOR = new Parcelable.Creator<MyProductChapter>() {
		@Override
		public MyProductChapter createFromParcel(Parcel in) {
			return new MyProductChapter(in);
		}

		@Override
		public MyProductChapter[] newArray(int size) {
			return new MyProductChapter[size];
		}
	};

	/**
	 * Construtor que efetivamente cria o objeto para o uso do Parcelable
	 * 
	 * @param in Parcel
	 */
	public MyProductChapter(Parcel in) {
		this.mId = in.readLong();
		this.mChapterId = in.readLong();
		this.mCatalogId = in.readLong();
		this.mDownloaded = in.readByte() != 0;
		// The chapter is read inline with no null marker, so the bytes must be exactly what
		// ProductChapter.writeToParcel produced.
		this.mProductChapter = new ProductChapter(in);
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
		dest.writeByte((byte) (this.mDownloaded ? 1 : 0));
		// A null mProductChapter throws here; any change to its layout shifts the reading of
		// mCreatedAt.
		this.mProductChapter.writeToParcel(dest, flags);
		dest.writeLong(this.mCreatedAt.getTime());
	}
	
}
