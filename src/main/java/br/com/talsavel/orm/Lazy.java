package br.com.talsavel.orm;

/**
 * Anotação que marca uma propriedade mapeada como de carregamento tardio
 * (lazy).
 */
public @interface Lazy
{

}
