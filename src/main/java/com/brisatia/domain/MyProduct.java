package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Catálogo (de MyProduct) marcado para o usuário de forma local
 */
final public class MyProduct implements Parcelable {
	/**
	 * mProduct is written inline between mId and mCatalogId, so its encoding fixes where every
	 * later field starts.
	 */
	final long mId;
	final Product mProduct;
	final long mCatalogId;
	final long mListId;
	final boolean mDownloaded;
	final boolean mDownloadedPartial;
	final String mSource;
	final boolean mRemoved;
	final Date mCreatedAt;

	/**
	 * Construtor da classe MyProduct
	 * 
	 * @param id Id do relacionamento MyProduct->Product
	 * @param product Objeto do Product
	 * @param catalogId Id do Productcatalog
	 * @param listId Id da lista
	 * @param downloaded Indica se o Product está baixado
	 * @param downloadedPartial Indica se o Product está baixado parcialmente
	 * @param source Source do MyProduct
	 * @param removed Indica se o Product foi removido
	 * @param createdAt Data de criação
	 */
	public MyProduct(long id, Product product, long catalogId, long listId, boolean downloaded, boolean downloadedPartial, String source, boolean removed, Date createdAt) {
		// No checks are made; product and createdAt must be non-null for the object to be
		// parceled.
		this.mId = id;
		this.mProduct = product;
		this.mCatalogId = catalogId;
		this.mListId = listId;
		this.mDownloaded = downloaded;
		this.mDownloadedPartial = downloadedPartial;
		this.mSource = source;
		this.mRemoved = removed;
		this.mCreatedAt = createdAt;
	}

	/**
	 * Retorna o Id do relacionamento MyProduct->Product
	 * 
	 * @return Id do relacionamento MyProduct->Product
	 */
	public long getId() {
		return this.mId;
	}

	/**
	 * Retorna o objeto do Product
	 * 
	 * @return Objeto do Product
	 */
	public Product getProduct() {
		return this.mProduct;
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
	 * Retorna o Id da lista
	 * 
	 * @return Id da lista
	 */
	public long getListId() {
		return this.mListId;
	}

	/**
	 * Retorna se o Product está baixado
	 * 
	 * @return Indicador de Product baixado
	 */
	public boolean getDownloaded() {
		return this.mDownloaded;
	}

	/**
	 * Retorna se o Product está baixado parcialmente
	 * 
	 * @return Indicador de Product baixado parcialmente
	 */
	public boolean getDownloadedPartial() {
		return this.mDownloadedPartial;
	}

	/**
	 * Retorna o Source do MyProduct
	 * 
	 * @return Source do MyProduct
	 */
	public String getSource() {
		return this.mSource;
	}

	/**
	 * Retorna se o Product foi removido
	 * 
	 * @return Indicador de Product removido
	 */
	public boolean getRemoved() {
		return this.mRemoved;
	}

	/**
	 * Retorna a data de criação do relacionamento MyProduct->Product
	 * 
	 * @return Data de criação do relacionamento MyProduct->Product
	 */
	public Date getCreatedAt() {
		return this.mCreatedAt;
	}

	/*
	 * Retorna o MyProduct como formato de texto
	 */
	@Override
	public String toString() {
		return "MyProduct{" +
			"mId=" + this.mId + "," +
			"mProduct=" + this.mProduct + "," +
			"mCatalogId=" + this.mCatalogId + "," +
			"mListId=" + this.mListId + "," +
			"mDownloaded=" + this.mDownloaded + "," +
			"mDownloadedPartial=" + this.mDownloadedPartial + "," +
			"mSource=" + this.mSource + "," +
			"mRemoved=" + this.mRemoved + "," +
			"mCreatedAt=" + this.mCreatedAt +
		"}";
	}

	/**
	 * Metodo criador do Parcelable
	 */
	public static final Parcelable.Creator<MyProduct> CREATOR = new Parcelable.Creator<MyProduct>() {
		@Override
		public MyProduct createFromParcel(Parcel in) {
			return new MyProduct(in);
		}

		@Override
		public MyProduct[] newArray(int size) {
			return new MyProduct[size];
		}
	};

	/**
	 * Construtor que efetivamente cria o objeto para o uso do Parcelable
	 * 
	 * @param in Parcel
	 */
	public MyProduct(Parcel in) {
		this.mId = in.readLong();
		// Product bytes come straight after mId; any change to Product's parcel layout breaks how
		// every later MyProduct field is read.
		this.mProduct = new Product(in);
		this.mCatalogId = in.readLong();
		this.mListId = in.readLong();
		// Three separate bytes in order: mDownloaded, mDownloadedPartial, and, after mSource,
		// mRemoved.
		this.mDownloaded = in.readByte() != 0;
		this.mDownloadedPartial = in.readByte() != 0;
		this.mSource = in.readString();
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
		// Passing flags through keeps the nested write consistent with the outer call; a null
		// product throws here.
		this.mProduct.writeToParcel(dest, flags);
		dest.writeLong(this.mCatalogId);
		dest.writeLong(this.mListId);
		dest.writeByte((byte) (this.mDownloaded ? 1 : 0));
		dest.writeByte((byte) (this.mDownloadedPartial ? 1 : 0));
		dest.writeString(this.mSource);
		dest.writeByte((byte) (this.mRemoved ? 1 : 0));
		dest.writeLong(this.mCreatedAt.getTime());
	}
	
}
