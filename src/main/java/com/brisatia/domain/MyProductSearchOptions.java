package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.brisatia.enumerator.SearchParamDownloadedTypeEnum;
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum;

import java.util.ArrayList;

/*
 * Búsqueda de Catálogos em MyProducts
 */
final public class MyProductSearchOptions implements Parcelable {
	/**
	 * The list is stored by reference, so later changes to the caller's list show up in this
	 * object.
	 */
	final ArrayList<String> mCatalogTypeList;
	final String mOrderField;
	final SearchParamOrderAscendingTypeEnum mOrderAscensing;
	final String mSource;
	final SearchParamDownloadedTypeEnum mDownloaded;
	final String mText;
	final long mListId;
	final boolean mCatalogPlus;

	/**
	 * Construtor da classe MyProductSearchOptions
	 * 
	 * @param catalogTypeList Lista de tipos de Productcatalog
	 * @param orderField Campo de ordenação
	 * @param orderAscensing Tipo de ordenação
	 * @param source Source do Product
	 * @param downloaded "Tipo" de download
	 * @param text Texto na descrição do Product
	 * @param listId Id da lista
	 * @param catalogPlus Indica se irá trazer Productcatalogs ou mais dados
	 */
	public MyProductSearchOptions(ArrayList<String> catalogTypeList, String orderField, SearchParamOrderAscendingTypeEnum orderAscensing, String source, SearchParamDownloadedTypeEnum downloaded, String text, long listId, boolean catalogPlus) {
		// Neither enum may be null: writeToParcel calls ordinal() on both and would throw.
		this.mCatalogTypeList = catalogTypeList;
		this.mOrderField = orderField;
		this.mOrderAscensing = orderAscensing;
		this.mSource = source;
		this.mDownloaded = downloaded;
		this.mText = text;
		this.mListId = listId;
		this.mCatalogPlus = catalogPlus;
	}

	/**
	 * Retorna a Lista de tipos de Productcatalog
	 * 
	 * @return Lista de tipos de Productcatalog
	 */
	public ArrayList<String> getCatalogTypeList() {
		return this.mCatalogTypeList;
	}

	/**
	 * Retorna o campo de ordenação
	 * 
	 * @return Campo de ordenação
	 */
	public String getOrderField() {
		return this.mOrderField;
	}

	/**
	 * Retorna o tipo de ordenação
	 * 
	 * @return Tipo de Ordenação
	 */
	public SearchParamOrderAscendingTypeEnum getOrderAscensing() {
		return this.mOrderAscensing;
	}

	/**
	 * Retorna o Source do Product
	 * 
	 * @return Source do Product
	 */
	public String getSource() {
		return this.mSource;
	}

	/**
	 * Retorna o "tipo" de download
	 * 
	 * @return "Tipo" de download
	 */
	public SearchParamDownloadedTypeEnum getDownloaded() {
		return this.mDownloaded;
	}

	/**
	 * Retorna o texto na descrição do Product
	 * 
	 * @return Texto na descrição do Product
	 */
	public String getText() {
		return this.mText;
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
	 * Retorna o indicador de Productcatalogs ou mais dados
	 * 
	 * @return Indicador de Productcatalogs ou mais dados
	 */
	public boolean getCatalogPlus() {
		return this.mCatalogPlus;
	}

	/*
	 * Retorna o MyProductSearchOptions como formato de texto
	 */
	@Override
	public String toString() {
		return "MyProductSearchOptions{" +
			"mCatalogTypeList=" + this.mCatalogTypeList + "," +
			"mOrderField=" + this.mOrderField + "," +
			"mOrderAscensing=" + this.mOrderAscensing + "," +
			"mSource=" + this.mSource + "," +
			"mDownloaded=" + this.mDownloaded + "," +
			"mText=" + this.mText + "," +
			"mListId=" + this.mListId + "," +
			"mCatalogPlus=" + this.mCatalogPlus +
		"}";
	}

	/**
	 * Metodo criador do Parcelable
	 */
	public static final Parcelable.Creator<MyProductSearchOptions> CREATOR = new Parcelable.Creator<MyProductSearchOptions>() {
		@Override
		public MyProductSearchOptions createFromParcel(Parcel in) {
			return new MyProductSearchOptions(in);
		}

		@Override
		public MyProductSearchOptions[] newArray(int size) {
			return new MyProductSearchOptions[size];
		}
	};

	/**
	 * Construtor que efetivamente cria o objeto para o uso do Parcelable
	 * 
	 * @param in Parcel
	 */
	public MyProductSearchOptions(Parcel in) {
		this.mCatalogTypeList = new ArrayList<String>();
		// readList appends into the empty list created above; the class loader matters only for
		// non-String elements.
		in.readList(this.mCatalogTypeList, this.getClass().getClassLoader());
		this.mOrderField = in.readString();
		// Enums travel as ordinals, so reordering or inserting constants in
		// SearchParamOrderAscendingTypeEnum changes what an old parcel decodes to, and an
		// out-of-range int throws ArrayIndexOutOfBoundsException.
		this.mOrderAscensing = SearchParamOrderAscendingTypeEnum.values()[in.readInt()];
		this.mSource = in.readString();
		// The same ordinal rule applies to SearchParamDownloadedTypeEnum: its constant order is
		// part of the parcel format.
		this.mDownloaded = SearchParamDownloadedTypeEnum.values()[in.readInt()];
		this.mText = in.readString();
		this.mListId = in.readLong();
		this.mCatalogPlus = in.readByte() != 0;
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
		// writeList records the list size first, so an empty list reads back empty; a null list is
		// written as -1 and reads back as an empty list.
		dest.writeList(this.mCatalogTypeList);
		dest.writeString(this.mOrderField);
		// Writes the position of the constant, not its name, to match the values()[i] lookup on
		// read.
		dest.writeInt(this.mOrderAscensing.ordinal());
		dest.writeString(this.mSource);
		dest.writeInt(this.mDownloaded.ordinal());
		dest.writeString(this.mText);
		dest.writeLong(this.mListId);
		dest.writeByte((byte) (this.mCatalogPlus ? 1 : 0));
	}

}
